/*
 * Builds the schema for TmHolderEntity in four steps. It records the entity's supertypes and links
 * each property to any attribute already known for it. It then declares the three attributes under
 * qualified names and returns a schema holding their ids. The declarations must run before the
 * final lookups, which use !! and would throw if an attribute were not found.
 */
package fleet.plugins.textmate.frontend

import com.jetbrains.rhizomedb.LegacyEntity
import com.jetbrains.rhizomedb.impl.EntityFactory
import com.jetbrains.rhizomedb.impl.RTSchemaConstructor
import com.jetbrains.rhizomedb.impl.RTaddPropertyToAttribute
import com.jetbrains.rhizomedb.impl.RTdeclareAttribute
import com.jetbrains.rhizomedb.impl.RTfindAttribute
import com.jetbrains.rhizomedb.impl.RTsuperclass
import com.jetbrains.rhizomedb.impl.SchemaBuilder
import com.jetbrains.rhizomedb.impl.SchemaRegistrar

object TmHolderEntityGeneratedRegistrar : SchemaRegistrar {
  override fun SchemaBuilder.registerSchema(): EntityFactory {
    RTsuperclass(LegacyEntity::class)
    RTsuperclass(TmHolderEntity::class)
    // If no attribute is known yet for this property, the lookup gives null and the linking is
    // skipped.
    RTfindAttribute(TmHolderEntity::syntaxTable)?.also { RTaddPropertyToAttribute(it, TmHolderEntity::syntaxTable) }
    RTfindAttribute(TmHolderEntity::preferencesRegistry)?.also { RTaddPropertyToAttribute(it,
        TmHolderEntity::preferencesRegistry) }
    RTfindAttribute(TmHolderEntity::commentTokensPerLanguage)?.also { RTaddPropertyToAttribute(it,
        TmHolderEntity::commentTokensPerLanguage) }
    // Each name is the interface's qualified name, a slash and the property name, and all three
    // attributes use the same flag set.
    RTdeclareAttribute(TmHolderEntity::commentTokensPerLanguage,
        "fleet.plugins.textmate.frontend.TmHolderEntity/commentTokensPerLanguage", RTSchemaConstructor(false,
            false, false, false, false, false,
            true, false))
    RTdeclareAttribute(TmHolderEntity::preferencesRegistry,
        "fleet.plugins.textmate.frontend.TmHolderEntity/preferencesRegistry", RTSchemaConstructor(false,
            false, false, false, false, false,
            true, false))
    RTdeclareAttribute(TmHolderEntity::syntaxTable,
        "fleet.plugins.textmate.frontend.TmHolderEntity/syntaxTable", RTSchemaConstructor(false,
        false, false, false, false, false, true,
        false))
    // Each attribute id is converted to Long to match the schema's constructor parameters.
    return TmHolderEntityGeneratedSchema(
      commentTokensPerLanguageAttr = RTfindAttribute(TmHolderEntity::commentTokensPerLanguage)!!.toLong(),
      preferencesRegistryAttr = RTfindAttribute(TmHolderEntity::preferencesRegistry)!!.toLong(),
      syntaxTableAttr = RTfindAttribute(TmHolderEntity::syntaxTable)!!.toLong()
    )
  }
}
