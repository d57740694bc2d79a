/*
 * Declares a database entity that stores indentation rules for one language; languageId is marked
 * unique, so each language id belongs to at most one entity.
 */
package fleet.plugins.textmate.frontend

import com.jetbrains.rhizomedb.LegacyEntity
import com.jetbrains.rhizomedb.Unique

import fleet.api.workspace.document.LanguageId

import org.jetbrains.plugins.textmate.language.preferences.IndentationRules

interface IndentationRulesEntity : LegacyEntity {
  @Unique
  var languageId: LanguageId
  var rules: IndentationRules
}
