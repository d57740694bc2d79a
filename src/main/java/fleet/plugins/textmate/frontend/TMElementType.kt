package fleet.plugins.textmate.frontend

import fleet.api.workspace.document.LanguageId
import fleet.com.intellij.lang.Language
import fleet.com.intellij.psi.tree.IElementType
import org.jetbrains.plugins.textmate.language.syntax.lexer.TextMateScope

/**
 * The type of a node that spans a TextMate scope.
 */
open class TMElementType(val scope: TextMateScope) : IElementType(scope.scopeName.toString(), Language.ANY, false) {
  /**
   * The type of a language's comment spans.
   */
  class OriginalComment(scope: TextMateScope) : TMElementType(scope)
}

/**
 * The type of the node that holds a line's leading white space.
 */
internal object TextMateIndentBlockElementType : IElementType("TextMateIndentBlock", Language.ANY, false)

/**
 * Language ids look like "textmate:source.foo".
 */
private const val LANGUAGE_ID_PREFIX = "textmate:"

internal fun String.asLanguage(): LanguageId = LanguageId(LANGUAGE_ID_PREFIX + this)

/**
 * The scope of a TextMate language id, without the ":media type" suffix that the id may carry; null
 * for other ids.
 */
internal fun textMateScope(languageId: LanguageId): String? =
  languageId.id.takeIf { it.startsWith(LANGUAGE_ID_PREFIX) }?.removePrefix(LANGUAGE_ID_PREFIX)?.substringBefore(':')
