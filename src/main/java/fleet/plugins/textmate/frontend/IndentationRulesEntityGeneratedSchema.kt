/*
 * Acts as both the entity factory and the holder of attribute ids: each create call builds an
 * implementation bound to this schema, so its properties can resolve their attributes.
 */
package fleet.plugins.textmate.frontend

import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.impl.EntityFactory

internal class IndentationRulesEntityGeneratedSchema(
    val languageIdAttr: Long,
    val rulesAttr: Long,
) : EntityFactory {
    override fun create(eid: Int, initialized: Boolean): Entity {
        return IndentationRulesEntityGeneratedImpl(eid = eid, initialized = initialized, entitySchema = this)
    }
}
