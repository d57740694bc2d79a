/*
 * Backs the TmHolderEntity interface with a database entity whose three properties each read and
 * write one attribute through RTget and RTset. The attribute ids come from the schema object
 * passed in. Instances are made by TmHolderEntityGeneratedSchema.create, so every instance shares
 * the ids that the registrar put into that schema.
 */
package fleet.plugins.textmate.frontend

import com.jetbrains.rhizomedb.impl.BaseEntity
import com.jetbrains.rhizomedb.impl.RTget
import com.jetbrains.rhizomedb.impl.RTset
import org.jetbrains.plugins.textmate.language.preferences.PreferencesRegistry
import org.jetbrains.plugins.textmate.language.syntax.TextMateSyntaxTable

class TmHolderEntityGeneratedImpl(
  eid: Int,
  initialized: Boolean,
  val entitySchema: TmHolderEntityGeneratedSchema
) : BaseEntity(eid, TmHolderEntity::class, initialized), TmHolderEntity {
  override var commentTokensPerLanguage: Map<CharSequence, CommentInformation>
    get() {
      // Only the Map type is checked at runtime, so a map with other key or value types fails
      // later, when its entries are used.
      return RTget(entitySchema.commentTokensPerLanguageAttr) as Map<CharSequence, CommentInformation>
    }
    set(value) {
      RTset(entitySchema.commentTokensPerLanguageAttr, value)
    }
  override var preferencesRegistry: PreferencesRegistry
    get() {
      return RTget(entitySchema.preferencesRegistryAttr) as PreferencesRegistry
    }
    set(value) {
      RTset(entitySchema.preferencesRegistryAttr, value)
    }
  override var syntaxTable: TextMateSyntaxTable
    get() {
      return RTget(entitySchema.syntaxTableAttr) as TextMateSyntaxTable
    }
    set(value) {
      RTset(entitySchema.syntaxTableAttr, value)
    }
}
