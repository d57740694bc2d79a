/*
 * Registers the schema for the indentation-rules entity and returns a factory that holds the
 * attribute ids. It declares the supertypes, links each property to any attribute already found
 * for it, declares both attributes with their string idents and flags, and then looks up their
 * ids. The order matters: the closing lookups use !!, so they throw if no attribute was declared
 * or found before them.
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

internal object IndentationRulesEntityGeneratedRegistrar : SchemaRegistrar {
    override fun SchemaBuilder.registerSchema(): EntityFactory {
        RTsuperclass(LegacyEntity::class)
        RTsuperclass(IndentationRulesEntity::class)
        // When an attribute for languageId already exists, the property is added to it as well.
        RTfindAttribute(IndentationRulesEntity::languageId)?.let { existingAttr ->
            RTaddPropertyToAttribute(existingAttr, IndentationRulesEntity::languageId)
        }
        RTfindAttribute(IndentationRulesEntity::rules)?.let { existingAttr ->
            RTaddPropertyToAttribute(existingAttr, IndentationRulesEntity::rules)
        }
        // These flags differ from the ones for rules only in the fourth position, and languageId
        // is the property annotated @Unique.
        RTdeclareAttribute(
            IndentationRulesEntity::languageId,
            "fleet.plugins.textmate.frontend.IndentationRulesEntity/languageId",
            RTSchemaConstructor(false, false, false, true, false, false, true, false)
        )
        RTdeclareAttribute(
            IndentationRulesEntity::rules,
            "fleet.plugins.textmate.frontend.IndentationRulesEntity/rules",
            RTSchemaConstructor(false, false, false, false, false, false, true, false)
        )
        // Each id is converted to Long; !! throws if an attribute lookup returns null.
        return IndentationRulesEntityGeneratedSchema(
            languageIdAttr = RTfindAttribute(IndentationRulesEntity::languageId)!!.toLong(),
            rulesAttr = RTfindAttribute(IndentationRulesEntity::rules)!!.toLong()
        )
    }
}
