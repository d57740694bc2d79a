/*
 * Accepts a document only when its language id maps to a TextMate scope and the current model has
 * a non-empty syntax for it. A null language id or a null model gives false, and the location is
 * ignored.
 */
package fleet.plugins.textmate.frontend

import fleet.api.workspace.DocumentLocation
import fleet.api.workspace.document.LanguageId
import org.jetbrains.plugins.textmate.language.syntax.SyntaxNodeDescriptor

object TextmateLanguageFilter : (DocumentLocation?, LanguageId?) -> Boolean{
  override fun invoke(location: DocumentLocation?, languageId: LanguageId?): Boolean {
    val textMateScope = languageId?.let { textMateScope(it) }
    val textMateModel = TextMateModel.actualModel()
    return textMateScope != null && textMateModel != null && textMateModel.syntaxTable.getSyntax(textMateScope) != SyntaxNodeDescriptor.EMPTY_NODE
  }
}
