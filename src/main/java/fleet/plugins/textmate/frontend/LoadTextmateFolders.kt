/*
 * Combines the textmate resource-loader extension points with a loader for the textmate folder
 * under the preferences root, and hands each settled combined value to the collector built from
 * the two name patterns. The folder flow maps every watch event to a fresh tmFolderLoader, and
 * onStart calls watchTmFolder before the first event. Combined values are debounced by 300 ms and
 * repeats are dropped; conflate keeps only the newest while the collector is busy.
 */
package fleet.plugins.textmate.frontend

import fleet.api.ProtocolPath
import fleet.api.watch
import fleet.common.settings.fleetPreferencesPathRoot
import fleet.frontend.localHost
import fleet.kernel.plugins.PluginScope
import fleet.kernel.rete.asValuesFlow
import fleet.kernel.rete.query
import fleet.kernel.waitForNotNull
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.conflate
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onStart

/**
 * Loads Textmate bundles provided by resource loader extensions and from $FLEET_PREFS_ROOT/textmate,
 * reloading them whenever that folder changes.
 */
internal suspend fun PluginScope.loadTextmateFolders() {
  // The first pattern matches a wildcard-free name followed by ".*" and captures that name; the
  // second matches a wildcard-free "name.extension".
  val nameWithExtensionPattern = Regex("([^*?]+)\\.\\*")
  val fullNamePattern = Regex("[^*?]+\\.[^*?]+")

  val textmateFolderEpsFlow = query { tmResourceLoaderEps() }.asValuesFlow()

  val host = waitForNotNull { localHost() }
  val prefsRoot = fleetPreferencesPathRoot()
  val textmateConfig = ProtocolPath.of(prefsRoot.toAbsolutePath().toString()).resolveChild("textmate")

  val tmFolderFlow = host.fs.watch.watch(textmateConfig).map { tmFolderLoader(host, textmateConfig) }.onStart {
    watchTmFolder(host, textmateConfig)
  }

  textmateFolderEpsFlow.combine(tmFolderFlow) { eps, folderLoader -> eps + folderLoader }
    .debounce(300)
    .distinctUntilChanged()
    .conflate()
    .collect(textmateFolderCollector(nameWithExtensionPattern, fullNamePattern))
}
