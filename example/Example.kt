// The start: the host's part. It registers the markdown bundle under example/resources as a resource
// loader, loads the plug-in into the stand-in host and answers commands from standard input.
package example

import andel.text.Text
import com.jetbrains.rhizomedb.Db
import com.jetbrains.rhizomedb.entities
import fleet.api.FileAddress
import fleet.api.ProtocolPath
import fleet.api.workspace.DocumentLocation
import fleet.ast.CommentNodeAspect
import fleet.ast.WhitespaceNodeAspect
import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.frontend.PluginFinishedLoadingEntity
import fleet.frontend.Snippet
import fleet.frontend.document.Document
import fleet.frontend.document.detectLanguage
import fleet.frontend.editor.editorconfig.EditorConfigs
import fleet.frontend.editor.editorconfig.TypingSettings
import fleet.frontend.editor.typing.TypingHandler
import fleet.frontend.lang.DocumentSyntaxEntity
import fleet.frontend.lang.IndentingMode
import fleet.frontend.lang.PresentableNodeAspectProvider
import fleet.frontend.lang.SimpleBraceNodeAspect
import fleet.frontend.lang.SyntaxProviderRegistration
import fleet.frontend.lang.commenter.Commenter
import fleet.frontend.lang.nodeAspect
import fleet.kernel.change
import fleet.kernel.plugins.contributed
import fleet.kernel.plugins.languageExtensions
import fleet.kernel.plugins.loadPlugin
import fleet.kernel.waitForNotNull
import fleet.plugins.textmate.frontend.ResourceLoaderEntity
import fleet.plugins.textmate.frontend.TextmatePlugin
import java.nio.file.Files
import java.nio.file.Path
import kotlinx.coroutines.runBlocking
import noria.model.Action
import noria.model.ActionBuilder
import noria.model.ActionContext
import noria.model.CommonDataKeys
import noria.model.components.editor.SuggestClosing
import noria.windowManagement.FileManager

/**
 * Prints "ready" once the plug-in has loaded, then answers each line of standard input with one or
 * more printed lines.
 */
fun main() {
  val session = Session()
  println("ready")
  // readLine gives null at the end of input, which ends the sequence and so the program.
  generateSequence(::readLine).forEach { command -> session.run(command).forEach(::println) }
}

/** The stand-in host with the plug-in loaded, and the file that is open in its editor. */
class Session {
  private val settings = TypingSettings(EditorConfigs())
  private var document: Document? = null
  private var syntax: DocumentSyntaxEntity? = null

  init {
    change {
      new(ResourceLoaderEntity::class) {
        bundleName = "markdown"
        // Paths are looked up under /markdown/ on the classpath, so "package.json" is read from
        // /markdown/package.json.
        resourceLoader = { path -> Session::class.java.getResourceAsStream("/markdown/$path") }
      }
    }
    loadPlugin(TextmatePlugin())
    // Blocks until the textmate plug-in reports it has finished loading, so no command runs before
    // its languages are registered.
    runBlocking { waitForNotNull { entities<PluginFinishedLoadingEntity>().firstOrNull { it.id == "textmate" } } }
  }

  /** The answer to one command; a bad one gives `error: ...`. */
  fun run(command: String): List<String> = try {
    // With limit 3, everything after the second space stays one word: "type 3 a b" types "a b".
    val words = command.trim().split(" ", limit = 3)
    when (words[0]) {
      "open" -> open(Path.of(words.drop(1).joinToString(" ")))
      "structure" -> {
        val providers = languageExtensions<PresentableNodeAspectProvider>(document().languageId)
        nodes(root()).flatMap { node -> providers.mapNotNull { it.aspect(node)?.name(node) } }.map { "- $it" }
      }
      "enter" -> indent(lineEnd(line(words)), IndentingMode.ADJUST_ON_ENTER)
      "reindent" -> indent(lineStart(line(words)), IndentingMode.ADJUST_EXISTING_LINE)
      "type" -> type(line(words), words.getOrElse(2) { "" })
      "comment" -> comment(line(words))
      "snippets" -> languageExtensions<Snippet>(document().languageId).map { "${it.prefix}: ${escape(it.body)}" }
      "action" -> action(words.getOrElse(1) { "" })
      else -> error("unknown command '${words[0]}'")
    }
  } catch (e: Exception) {
    // Every failure, including error() and require(), becomes one answer line; a failure with no
    // message shows the exception itself.
    listOf("error: ${e.message ?: e}")
  }

  private fun open(path: Path): List<String> {
    val document = Document(FileAddress(ProtocolPath.of(path.toAbsolutePath().toString())), Text(Files.readString(path)))
    document.languageId = detectLanguage(document)
    this.document = document
    // Takes the highest-priority applicable provider; a file with no detected language gets no
    // syntax and so no tree.
    syntax = document.languageId?.let { languageId ->
      contributed<SyntaxProviderRegistration>().sortedByDescending { it.priority }
        .firstOrNull { it.extension.isApplicable(DocumentLocation(document.address), languageId) }
        ?.extension?.create?.invoke(Db, document, languageId)?.firstOrNull()
    }
    // The first line is always the language, "none" when none was detected; the tree lines follow
    // it.
    return listOf("language: ${document.languageId?.id ?: "none"}") + syntax?.let { tree(it.root, 0) }.orEmpty()
  }

  private fun tree(node: SyntaxNode, depth: Int): List<String> {
    val aspects = listOfNotNull(
      " [comment]".takeIf { nodeAspect(CommentNodeAspect, node.type) != null },
      " [whitespace]".takeIf { nodeAspect(WhitespaceNodeAspect.Id, node.type) != null },
    )
    // Two spaces per depth; the text is escaped so that each node stays on one line.
    val line = "  ".repeat(depth) + "${node.type} \"${escape(node.text)}\"" + aspects.joinToString("")
    return listOf(line) + node.children.flatMap { tree(it, depth + 1) }
  }

  private fun indent(offset: Int, mode: IndentingMode): List<String> {
    val document = document()
    // For Enter, the newline goes into a copy of the text at offset; the document itself is left
    // unchanged.
    val text = if (mode == IndentingMode.ADJUST_ON_ENTER) Text(document.text.toString().replaceRange(offset, offset, "\n")) else document.text
    val indenter = syntax?.indenter ?: error("no indenter")
    // On Enter, offset + 1 is the start of the new line that the copy holds.
    val indent = indenter.indent(offset + if (mode == IndentingMode.ADJUST_ON_ENTER) 1L else 0L, root(), text, document.address, settings, mode)
    return listOf("indent \"${escape(indent.indent)}\"")
  }

  /** Types each character at the caret as the editor does: closing suggestions, then typing handlers. */
  private fun type(line: Int, chars: String): List<String> {
    val document = document()
    // Characters are always typed at the end of the given line.
    document.caret = lineEnd(line)
    for (c in chars) {
      document.replace(document.caret, document.caret, c.toString())
      // The caret moves past the typed character before the closing text is added, so that text
      // ends up after the caret.
      document.caret++
      val closing = languageExtensions<SimpleBraceNodeAspect>(document.languageId).firstOrNull { !it.isRight && it.symbol == c.toString() }
        ?.shouldSuggestClosing(nodeAt(document.caret - 1))
      if (closing is SuggestClosing.Visible) document.replace(document.caret, document.caret, closing.closing)
      (contributed<TypingHandler>() + languageExtensions<TypingHandler>(document.languageId)).forEach { it.charTyped(document, c, settings) }
    }
    return listOf(lineText(line))
  }

  /** Toggles the line comment, or else the block comment, around the line's text after its indent. */
  private fun comment(line: Int): List<String> {
    val commenter = languageExtensions<Commenter>(document().languageId).firstOrNull() ?: error("no commenter")
    val text = lineText(line)
    // Leading spaces and tabs stay outside the comment, so "  x" becomes "  // x".
    val indent = text.takeWhile { it == ' ' || it == '\t' }
    val rest = text.drop(indent.length)
    // The line prefix wins; with neither prefix, !! throws and the answer is an error line.
    val prefix = commenter.linePrefix ?: commenter.blockPrefix!!
    val suffix = if (commenter.linePrefix == null) commenter.blockSuffix.orEmpty() else ""
    // With no suffix, endsWith("") is always true, so only the prefix decides whether the line is
    // uncommented.
    val toggled = if (rest.startsWith(prefix) && rest.endsWith(suffix)) {
      // trim(' ') drops the space that commenting added: "// x" gives "x".
      rest.removePrefix(prefix).removeSuffix(suffix).trim(' ')
    } else {
      "$prefix $rest" + if (suffix.isEmpty()) "" else " $suffix"
    }
    document().replace(lineStart(line), lineEnd(line), indent + toggled)
    return listOf(lineText(line))
  }

  private fun action(id: String): List<String> {
    val action = contributed<Action>().firstOrNull { it.id.id == id } ?: error("no action '$id'")
    val opened = mutableListOf<String>()
    val presenter = action.builder(ActionBuilder())
    // The file manager records each path it is asked to open instead of opening it; those records
    // are the answer.
    runBlocking { presenter.perform(ActionContext(this, mapOf(CommonDataKeys.fileManagerActionDataKey to FileManager { opened += "opened $it" }))) }
    return opened
  }

  private fun document() = document ?: error("no open file")

  private fun root() = syntax?.root ?: error("no syntax tree")

  private fun nodes(node: SyntaxNode): List<SyntaxNode> = listOf(node) + node.children.flatMap(::nodes)

  /**
   * Descends to the deepest node whose range [start, start + length) holds offset; when no child
   * holds it, the root is the answer.
   */
  private fun nodeAt(offset: Int): SyntaxNode =
    generateSequence(root()) { node -> node.children.firstOrNull { offset >= it.start && offset < it.start + it.text.length } }.last()

  private fun line(words: List<String>): Int {
    val line = words.getOrNull(1)?.toIntOrNull() ?: error("a line number is needed")
    // Line numbers are 1-based and must name an existing line.
    require(line in 1..document().text.linesCount()) { "no line $line" }
    return line
  }

  /**
   * lineStarts is 0-based, hence line - 1.
   */
  private fun lineStart(line: Int) = document().text.lineStarts[line - 1]

  private fun lineEnd(line: Int) = lineStart(line) + lineText(line).length

  private fun lineText(line: Int) = document().text.line(line - 1L).asCharSequence().toString()

  /**
   * Backslashes are doubled first, so that the ones added for \n and \t are not doubled again.
   */
  private fun escape(text: CharSequence) = text.toString().replace("\\", "\\\\").replace("\n", "\\n").replace("\t", "\\t")
}
