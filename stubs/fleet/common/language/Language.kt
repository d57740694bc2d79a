// Stand-in for the host editor's language registry.
package fleet.common.language

import com.jetbrains.rhizomedb.Entity
import fleet.api.workspace.document.LanguageId
import fleet.api.workspace.document.MediaType
import fleet.kernel.plugins.contributed
import fleet.util.serialization.SerializableRegex

sealed class FileNameMatcher {
  abstract fun matches(fileName: String): Boolean

  data class Name(val name: String) : FileNameMatcher() {
    override fun matches(fileName: String) = fileName == name
  }

  data class NameWithoutExtension(val name: String) : FileNameMatcher() {
    override fun matches(fileName: String) = fileName.startsWith("$name.")
  }

  data class Extension(val extension: String) : FileNameMatcher() {
    override fun matches(fileName: String) = fileName.endsWith(".$extension")
  }
}

/** File names matching the top-level group i of [pattern] have `mediaTypes[i]`. */
class PatternBasedFileNameMatcherEntity : Entity {
  var pattern = SerializableRegex("", RegexOption.IGNORE_CASE)
  var mediaTypes: List<MediaType> = emptyList()
}

class MediaTypeDefinitionSharedEntity(
  val mediaType: MediaType,
  val languageId: LanguageId,
  val fileNameMatchers: List<FileNameMatcher>,
  val presentableLanguageName: String,
)

fun getDefinitions(mediaType: MediaType): List<MediaTypeDefinitionSharedEntity> =
  contributed<MediaTypeDefinitionSharedEntity>().filter { it.mediaType == mediaType }
