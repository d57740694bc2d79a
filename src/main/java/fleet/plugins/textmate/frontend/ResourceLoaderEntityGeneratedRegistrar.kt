/*
 * Registers the schema for ResourceLoaderEntity with a SchemaBuilder. It declares the entity's two
 * superclasses, then binds each property to any attribute that already exists. Next it declares
 * bundleName and resourceLoader as optional, non-indexed, non-transient attributes. Finally it
 * returns a factory that holds both attribute ids. The order matters: the closing lookups use !!,
 * so they rely on the declarations running first.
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
import com.jetbrains.rhizomedb.impl.Stable

object ResourceLoaderEntityGeneratedRegistrar : SchemaRegistrar {
    override fun SchemaBuilder.registerSchema(): EntityFactory {
        RTsuperclass(LegacyEntity::class)
        RTsuperclass(ResourceLoaderEntity::class)
        // If a lookup finds no attribute, ?.let skips the binding and the property stays unbound
        // until it is declared below.
        RTfindAttribute(ResourceLoaderEntity::bundleName)?.let { attr ->
            RTaddPropertyToAttribute(attr, ResourceLoaderEntity::bundleName)
        }
        RTfindAttribute(ResourceLoaderEntity::resourceLoader)?.let { attr ->
            RTaddPropertyToAttribute(attr, ResourceLoaderEntity::resourceLoader)
        }
        // The stable name is the type's full name, a slash, then the property name; resourceLoader
        // follows the same pattern.
        RTdeclareAttribute(
            ResourceLoaderEntity::bundleName,
            stableName = Stable("fleet.plugins.textmate.frontend.ResourceLoaderEntity/bundleName"),
            c = RTSchemaConstructor(
                indexed = false,
                listAttribute = false,
                component = false,
                attributeToComputeWithMakeEntity = false,
                chunked = false,
                transient = false,
                optional = true,
                hasExclusionQualifier = false
            )
        )
        RTdeclareAttribute(
            ResourceLoaderEntity::resourceLoader,
            stableName = Stable("fleet.plugins.textmate.frontend.ResourceLoaderEntity/resourceLoader"),
            c = RTSchemaConstructor(
                indexed = false,
                listAttribute = false,
                component = false,
                attributeToComputeWithMakeEntity = false,
                chunked = false,
                transient = false,
                optional = true,
                hasExclusionQualifier = false
            )
        )
        // These lookups must stay after both declarations, because a null here would make !!
        // throw. Each id is converted with toLong.
        return ResourceLoaderEntityGeneratedSchema(
            bundleNameAttr = RTfindAttribute(ResourceLoaderEntity::bundleName)!!.toLong(),
            resourceLoaderAttr = RTfindAttribute(ResourceLoaderEntity::resourceLoader)!!.toLong()
        )
    }
}
