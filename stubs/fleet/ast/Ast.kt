// Stand-in for the host editor's syntax node aspects.
package fleet.ast

interface NodeAspect

open class NodeAspectId<T : NodeAspect>(val name: String)

interface CommentNodeAspect : NodeAspect {
  companion object : NodeAspectId<CommentNodeAspect>("comment")
}

interface WhitespaceNodeAspect : NodeAspect {
  object Id : NodeAspectId<WhitespaceNodeAspect>("whitespace")
}
