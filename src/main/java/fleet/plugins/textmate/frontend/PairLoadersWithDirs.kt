/*
 * Bundles the resource-loader entries and the extra TextMate directories into one Pair, leaving
 * both lists unchanged.
 */
package fleet.plugins.textmate.frontend

import java.io.InputStream
import java.nio.file.Path

internal fun pairLoadersWithDirs(
  resourceLoadersEps: List<Pair<String, (String) -> InputStream?>>,
  extraTmDirs: List<Path>
): Pair<List<Pair<String, (String) -> InputStream?>>, List<Path>> {
  return resourceLoadersEps to extraTmDirs
}
