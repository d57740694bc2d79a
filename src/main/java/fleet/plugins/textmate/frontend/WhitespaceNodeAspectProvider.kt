/*
 * Returns WhitespaceNodeType as the node aspect on every invocation.
 */
package fleet.plugins.textmate.frontend

import fleet.ast.NodeAspect
import fleet.frontend.lang.WhitespaceNodeType

internal object WhitespaceNodeAspectProvider : () -> NodeAspect {
  override fun invoke(): NodeAspect = WhitespaceNodeType
}
