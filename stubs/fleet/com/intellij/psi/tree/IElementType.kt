// Stand-in for the host editor's syntax node type.
package fleet.com.intellij.psi.tree

import fleet.com.intellij.lang.Language

open class IElementType(val debugName: String, val language: Language, val register: Boolean) {
  override fun toString() = debugName
}
