/*
 * Presents ATX-style Markdown heading nodes, using the node itself as its id and its text, with
 * the marks removed, as both presentation and name.
 */
package fleet.plugins.textmate.frontend.md

import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.frontend.icons.IconKeys
import fleet.frontend.lang.PresentableNodeAspect
import noria.model.ThemeKey

internal object MarkdownHeadingPresentableNodeAspect : PresentableNodeAspect {
  override fun id(node: SyntaxNode): SyntaxNode = node
  /**
   * Hash marks and spaces are stripped from both ends, then any remaining whitespace; for example,
   * "## Intro ##" becomes "Intro".
   */
  override fun presentation(node: SyntaxNode): String = node.text.toString().trim('#', ' ').trim()

  override fun icon(node: SyntaxNode): ThemeKey<String> = IconKeys.TestRunner.testNotRun
  override fun name(node: SyntaxNode): String = presentation(node)
}
