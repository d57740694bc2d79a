/*
 * Holds the two attribute ids found at registration and builds a ResourceLoaderEntityGeneratedImpl
 * for any entity id, passing itself along.
 */
package fleet.plugins.textmate.frontend

import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.impl.EntityFactory

class ResourceLoaderEntityGeneratedSchema(
    val bundleNameAttr: Long,
    val resourceLoaderAttr: Long
    ) : EntityFactory {
    override fun create(eid: Int, initialized: Boolean): Entity = ResourceLoaderEntityGeneratedImpl(eid, initialized, this)
}
