/*
 * Matches a brace pair by comparing a syntax node's text with the symbol or its partner, and
 * always suggests closing with the pair.
 */
package fleet.plugins.textmate.frontend

import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.frontend.lang.SimpleBraceNodeAspect
import noria.model.components.editor.SuggestClosing

internal class TMBraceAspect(
  override val isRight: Boolean,
  override val symbol: String,
  override val pairedSymbol: String,
) : SimpleBraceNodeAspect {
  /**
   * Each instance gets fresh objects, so these types equal no other; matching relies on text
   * instead.
   */
  override val nodeType = Any()
  override val pairedNodeType = Any()

  override fun isPairedNode(it: SyntaxNode): Boolean = it.text.contentEquals(pairedSymbol)

  override fun isNode(it: SyntaxNode): Boolean = it.text.contentEquals(symbol)

  override fun shouldSuggestClosing(syntaxNode: SyntaxNode): SuggestClosing {
    return SuggestClosing.Visible(symbol, pairedSymbol)
  }
}
