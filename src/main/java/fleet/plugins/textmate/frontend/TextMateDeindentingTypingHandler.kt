package fleet.plugins.textmate.frontend

import com.jetbrains.rhizomedb.lookupOne
import fleet.frontend.document.Document
import fleet.frontend.editor.editorconfig.TypingSettings
import fleet.frontend.editor.typing.TypingHandler
import fleet.frontend.lang.IndentingMode

/**
 * After a character is typed, a line that now matches the language's decrease pattern gets the indent
 * that TextMateIndenter gives the line as it stands.
 */
internal object TextMateDeindentingTypingHandler : TypingHandler {
  override fun charTyped(document: Document, c: Char, settings: TypingSettings) {
    // A language with no IndentationRulesEntity is left alone.
    val rules = document.languageId?.let { lookupOne(IndentationRulesEntity::languageId, it) }?.rules ?: return
    val text = document.text
    val lines = text.lines(true)
    val line = lines[lines.offsetToLineNumber(document.caret.toLong())].toString()
    // The whole line must match the pattern, not just a part of it.
    if (!line.matches(rules.decreaseIndentPattern)) return
    // The caret's line starts after the last newline before the caret, or at 0 when there is none.
    val lineStart = text.toString().lastIndexOf('\n', document.caret - 1) + 1
    val indent = TextMateIndenter(rules).doIndent(lineStart.toLong(), text, document.address, settings.editorConfigs, IndentingMode.ADJUST_EXISTING_LINE)
    // Only the line's existing leading white space is replaced.
    document.replace(lineStart, lineStart + line.getIndent().length, indent.indent)
  }
}
