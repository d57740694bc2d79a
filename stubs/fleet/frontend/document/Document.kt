// Stand-in for the host editor's documents and language detection.
package fleet.frontend.document

import andel.text.Text
import com.jetbrains.rhizomedb.entities
import fleet.api.FileAddress
import fleet.api.workspace.document.LanguageId
import fleet.common.language.MediaTypeDefinitionSharedEntity
import fleet.common.language.PatternBasedFileNameMatcherEntity
import fleet.common.language.getDefinitions
import fleet.frontend.language.DetectedLanguage
import fleet.kernel.plugins.ContributionScope
import fleet.kernel.plugins.contributed

/** A document open in an editor, with its caret; an edit before the caret moves it. */
class Document(val address: FileAddress, var text: Text) {
  var languageId: LanguageId? = null
  var caret = 0

  fun replace(start: Int, end: Int, replacement: String) {
    text = Text(text.toString().replaceRange(start, end, replacement))
    if (caret > start) caret = maxOf(start, caret + replacement.length - (end - start))
  }
}

class LanguageDetector(val priority: Int, val detect: (Document) -> DetectedLanguage?)

fun ContributionScope.languageDetector(priority: Int, detect: (Document) -> DetectedLanguage?) = register(LanguageDetector(priority, detect))

/** Detectors first, by priority, then file name matchers, then pattern matchers on the name or path. */
fun detectLanguage(document: Document): LanguageId? {
  val path = document.address.path.joinToString()
  val fileName = path.substringAfterLast('/')
  return contributed<LanguageDetector>().sortedByDescending { it.priority }.firstNotNullOfOrNull { it.detect(document) }?.languageId
    ?: contributed<MediaTypeDefinitionSharedEntity>().firstOrNull { d -> d.fileNameMatchers.any { it.matches(fileName) } }?.languageId
    ?: entities<PatternBasedFileNameMatcherEntity>().asReversed().firstNotNullOfOrNull { matcher ->
      val groups = (matcher.pattern.regex.matchEntire(fileName) ?: matcher.pattern.regex.matchEntire(path))?.groupValues?.drop(1)
      matcher.mediaTypes.getOrNull(groups?.indexOfFirst { it.isNotEmpty() } ?: -1)?.let { getDefinitions(it).firstOrNull()?.languageId }
    }
}
