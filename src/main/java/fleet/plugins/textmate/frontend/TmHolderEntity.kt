/*
 * Entity with mutable fields for a TextMate syntax table, a preferences registry and a map from
 * CharSequence keys to CommentInformation.
 */
package fleet.plugins.textmate.frontend

import com.jetbrains.rhizomedb.LegacyEntity
import org.jetbrains.plugins.textmate.language.preferences.PreferencesRegistry
import org.jetbrains.plugins.textmate.language.syntax.TextMateSyntaxTable

interface TmHolderEntity : LegacyEntity {

  var syntaxTable: TextMateSyntaxTable

  var preferencesRegistry: PreferencesRegistry

  var commentTokensPerLanguage: Map<CharSequence, CommentInformation>
}
