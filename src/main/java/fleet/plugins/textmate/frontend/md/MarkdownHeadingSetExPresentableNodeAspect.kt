/*
 * Presents setext Markdown headings by walking back through previous siblings to the nearest one
 * with non-blank text. That node is the id, and its trimmed text is both presentation and name. If
 * no such sibling exists, the node itself is used.
 */
package fleet.plugins.textmate.frontend.md

import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.frontend.icons.IconKeys
import fleet.frontend.lang.PresentableNodeAspect
import noria.model.ThemeKey

internal object MarkdownHeadingSetExPresentableNodeAspect : PresentableNodeAspect {
  override fun id(node: SyntaxNode): SyntaxNode =
    generateSequence(node.prevSibling()) {
      it.prevSibling()
    }.firstOrNull {
      it.text.isNotBlank()
    } ?: node

  override fun presentation(node: SyntaxNode): String =
    id(node).text.toString().trim()

  override fun icon(node: SyntaxNode): ThemeKey<String> = IconKeys.TestRunner.testNotRun
  override fun name(node: SyntaxNode): String = presentation(node)
}
