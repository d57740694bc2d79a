/*
 * An initializer that stamps a plugin-finished-loading entity with the "textmate" id.
 */
package fleet.plugins.textmate.frontend

import fleet.frontend.PluginFinishedLoadingEntity

internal object PluginFinishedInit : (PluginFinishedLoadingEntity) -> Unit {
  override fun invoke(it: PluginFinishedLoadingEntity) {
    it.id = "textmate"
  }
}
