/*
 * Fills in a pattern-based file-name matcher. The patterns are joined with "|" into one
 * case-insensitive regex, so a name matching any pattern maps to the given media types.
 */
package fleet.plugins.textmate.frontend

import fleet.api.workspace.document.MediaType
import fleet.common.language.PatternBasedFileNameMatcherEntity
import fleet.util.serialization.SerializableRegex

internal class PatternMatcherInit(private val patterns: List<String>, private val mediaTypes: List<MediaType>) : (PatternBasedFileNameMatcherEntity) -> Unit {
  override fun invoke(it: PatternBasedFileNameMatcherEntity) {
    it.pattern = SerializableRegex(patterns.joinToString("|"), RegexOption.IGNORE_CASE)
    it.mediaTypes = mediaTypes
  }
}
