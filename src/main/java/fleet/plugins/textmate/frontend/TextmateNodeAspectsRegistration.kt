/*
 * Registers WhitespaceNodeAspectProvider for the whitespace aspect on
 * TextMateIndentBlockElementType nodes. The unchecked cast widens the aspect id's type parameter
 * so it fits NodeAspectKey.
 */
package fleet.plugins.textmate.frontend

import fleet.ast.NodeAspect
import fleet.ast.NodeAspectId
import fleet.ast.WhitespaceNodeAspect
import fleet.frontend.lang.AspectsRegistrar
import fleet.frontend.lang.NodeAspectKey

internal object TextmateNodeAspectsRegistration : (AspectsRegistrar) -> Unit {
  override fun invoke(nodeAspects: AspectsRegistrar) {
    nodeAspects.register(NodeAspectKey(WhitespaceNodeAspect.Id as NodeAspectId<NodeAspect>, TextMateIndentBlockElementType), WhitespaceNodeAspectProvider)
  }
}
