/*
 * Adapts a media-type definition into a DetectedLanguage by pairing the media type fixed at
 * construction with the definition's language id.
 */
package fleet.plugins.textmate.frontend

import fleet.api.workspace.document.MediaType
import fleet.common.language.MediaTypeDefinitionSharedEntity
import fleet.frontend.language.DetectedLanguage

internal class DetectedLanguageMapper(private val mediaType: MediaType) : (MediaTypeDefinitionSharedEntity) -> DetectedLanguage {
  override fun invoke(it: MediaTypeDefinitionSharedEntity): DetectedLanguage {
    return DetectedLanguage(mediaType, it.languageId)
  }
}
