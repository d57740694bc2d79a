/*
 * Implements the resource-loader entity by storing both properties as database attributes, whose
 * ids come from the schema object. The loader function is stored directly as an attribute value,
 * and each read casts it back to its declared type.
 */
package fleet.plugins.textmate.frontend

import com.jetbrains.rhizomedb.impl.BaseEntity
import com.jetbrains.rhizomedb.impl.RTget
import com.jetbrains.rhizomedb.impl.RTset

import java.io.InputStream

internal class ResourceLoaderEntityGeneratedImpl(
    eid: Int,
    initialized: Boolean,
    val entitySchema: ResourceLoaderEntityGeneratedSchema,
) : BaseEntity(eid, ResourceLoaderEntity::class, initialized), ResourceLoaderEntity {
    override var bundleName: String
        get() = RTget(this, entitySchema.bundleNameAttr) as String
        set(value) {
            RTset(this, entitySchema.bundleNameAttr, value)
        }

    /**
     * Because generic types are erased, this cast checks only that the stored value is a
     * one-argument function, not its parameter or return types.
     */
    override var resourceLoader: (String) -> InputStream
        get() = RTget(this, entitySchema.resourceLoaderAttr) as (String) -> InputStream
        set(value) {
            RTset(this, entitySchema.resourceLoaderAttr, value)
        }
}
