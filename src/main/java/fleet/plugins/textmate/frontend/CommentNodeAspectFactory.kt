package fleet.plugins.textmate.frontend

import fleet.ast.NodeAspect
import fleet.frontend.lang.CommentNodeType

/**
 * Every call returns the same CommentNodeType object.
 */
internal object CommentNodeAspectFactory : () -> NodeAspect {
  override fun invoke(): NodeAspect = CommentNodeType
}
