/*
 * Holds the three attribute ids and serves as the factory that creates TmHolderEntityGeneratedImpl
 * instances sharing those ids.
 */
package fleet.plugins.textmate.frontend

import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.impl.EntityFactory

class TmHolderEntityGeneratedSchema(
  val commentTokensPerLanguageAttr: Long,
  val preferencesRegistryAttr: Long,
  val syntaxTableAttr: Long
) : EntityFactory {
  override fun create(eid: Int, initialized: Boolean): Entity {
    return TmHolderEntityGeneratedImpl(eid, initialized, this)
  }
}
