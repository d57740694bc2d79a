// Stand-in for the host editor's media type registration.
package fleet.frontend.language

import fleet.api.workspace.document.LanguageId
import fleet.api.workspace.document.MediaType
import fleet.common.language.FileNameMatcher
import fleet.common.language.MediaTypeDefinitionSharedEntity
import fleet.kernel.plugins.ContributionScope

data class DetectedLanguage(val mediaType: MediaType, val languageId: LanguageId)

fun ContributionScope.registerMediaType(
  fileNameMatchers: Array<FileNameMatcher>,
  mediaType: MediaType,
  languageId: LanguageId,
  presentableLanguageName: String,
  settingsContextName: String,
  settingsOrder: Int,
) = register(MediaTypeDefinitionSharedEntity(mediaType, languageId, fileNameMatchers.toList(), presentableLanguageName))
