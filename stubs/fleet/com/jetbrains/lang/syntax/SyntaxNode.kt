// Stand-in for the host editor's syntax tree.
package fleet.com.jetbrains.lang.syntax

class SyntaxNode(val type: Any, val start: Int, val text: CharSequence, val children: List<SyntaxNode> = emptyList()) {
  var parent: SyntaxNode? = null
    private set

  init {
    children.forEach { it.parent = this }
  }

  fun prevSibling(): SyntaxNode? = parent?.children?.let { it.getOrNull(it.indexOf(this) - 1) }
}
