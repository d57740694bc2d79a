/*
 * Declares an entity that pairs a bundle name with a function mapping a string to an InputStream.
 */
package fleet.plugins.textmate.frontend

import com.jetbrains.rhizomedb.LegacyEntity

import java.io.InputStream

interface ResourceLoaderEntity : LegacyEntity {
  var bundleName: String
  var resourceLoader: ((String) -> InputStream)
}
