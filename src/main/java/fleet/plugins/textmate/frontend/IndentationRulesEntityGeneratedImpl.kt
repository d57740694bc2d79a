/*
 * Implements the indentation-rules entity without backing fields: each property reads and writes a
 * database attribute through RTget and RTset, using the attribute ids held in the schema object,
 * and casts what it reads back to the declared type.
 */
package fleet.plugins.textmate.frontend

import com.jetbrains.rhizomedb.impl.BaseEntity
import com.jetbrains.rhizomedb.impl.RTget
import com.jetbrains.rhizomedb.impl.RTset

import fleet.api.workspace.document.LanguageId

import org.jetbrains.plugins.textmate.language.preferences.IndentationRules

internal class IndentationRulesEntityGeneratedImpl(
    eid: Int,
    initialized: Boolean,
    val entitySchema: IndentationRulesEntityGeneratedSchema,
) : BaseEntity(eid, IndentationRulesEntity::class, initialized), IndentationRulesEntity {
    /**
     * The attribute id comes from the schema built at registration, so this works only on entities
     * that the factory creates.
     */
    override var languageId: LanguageId
        get() = RTget(this, entitySchema.languageIdAttr) as LanguageId
        set(value) {
            RTset(this, entitySchema.languageIdAttr, value)
        }

    override var rules: IndentationRules
        get() = RTget(this, entitySchema.rulesAttr) as IndentationRules
        set(value) {
            RTset(this, entitySchema.rulesAttr, value)
        }
}
