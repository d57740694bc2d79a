// Stand-in for the host editor's entity database: the schema calls that generated entity code makes.
package com.jetbrains.rhizomedb.impl

import com.jetbrains.rhizomedb.Db
import com.jetbrains.rhizomedb.Entity
import kotlin.reflect.KClass
import kotlin.reflect.KProperty

open class BaseEntity(val eid: Int, val entityClass: KClass<*>, val initialized: Boolean) : Entity

interface EntityFactory {
  fun create(eid: Int, initialized: Boolean): Entity
}

interface SchemaRegistrar {
  fun SchemaBuilder.registerSchema(): EntityFactory
}

class SchemaBuilder

@JvmInline
value class Stable(val name: String)

data class RTSchemaConstructor(
  val indexed: Boolean,
  val listAttribute: Boolean,
  val component: Boolean,
  val attributeToComputeWithMakeEntity: Boolean,
  val chunked: Boolean,
  val transient: Boolean,
  val optional: Boolean,
  val hasExclusionQualifier: Boolean,
)

/** Supertypes need no record: the store checks an entity's types with the JVM's own. */
fun SchemaBuilder.RTsuperclass(superclass: KClass<*>) {}

fun SchemaBuilder.RTfindAttribute(property: KProperty<*>): Int? = Db.propertyAttributes[property]

fun SchemaBuilder.RTaddPropertyToAttribute(attribute: Int, property: KProperty<*>) {
  Db.propertyAttributes[property] = attribute
}

/** One attribute per stable name; the property is bound to it. */
fun SchemaBuilder.RTdeclareAttribute(property: KProperty<*>, stableName: Stable, c: RTSchemaConstructor) {
  Db.propertyAttributes[property] = Db.attributeIds.computeIfAbsent(stableName.name) { Db.attributeIds.size + 1 }
}

fun SchemaBuilder.RTdeclareAttribute(property: KProperty<*>, stableName: String, c: RTSchemaConstructor) =
  RTdeclareAttribute(property, Stable(stableName), c)

fun RTget(entity: Entity, attribute: Long): Any? = Db.get(entity, attribute)

fun RTset(entity: Entity, attribute: Long, value: Any?) = Db.set(entity, attribute, value)

fun BaseEntity.RTget(attribute: Long): Any? = Db.get(this, attribute)

fun BaseEntity.RTset(attribute: Long, value: Any?) = Db.set(this, attribute, value)
