/*
 * Each invocation registers CommentNodeAspectFactory under the key given at construction, so that
 * key resolves to the comment node type.
 */
package fleet.plugins.textmate.frontend

import fleet.ast.NodeAspect
import fleet.frontend.lang.AspectsRegistrar
import fleet.frontend.lang.NodeAspectKey

internal class NodeAspectRegistration internal constructor(private val key: NodeAspectKey<NodeAspect>) : (AspectsRegistrar) -> Unit {
  override fun invoke(registrar: AspectsRegistrar) {
    registrar.register(key, CommentNodeAspectFactory)
  }
}
