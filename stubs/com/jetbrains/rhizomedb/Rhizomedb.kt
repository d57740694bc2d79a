// Stand-in for the host editor's entity database: an in-memory store with what the plug-in calls.
package com.jetbrains.rhizomedb

import com.jetbrains.rhizomedb.impl.BaseEntity
import com.jetbrains.rhizomedb.impl.EntityFactory
import com.jetbrains.rhizomedb.impl.SchemaBuilder
import com.jetbrains.rhizomedb.impl.SchemaRegistrar
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.reflect.KClass
import kotlin.reflect.KProperty
import kotlin.reflect.KProperty1
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update

interface Entity

interface LegacyEntity : Entity

@Target(AnnotationTarget.PROPERTY)
annotation class Unique

interface ChangeScope {
  fun <T : Entity> new(entityClass: KClass<T>, init: T.() -> Unit): T = Db.create(entityClass, init)
}

/**
 * The store: entities in the order they were made, attribute values by entity id and attribute id,
 * and a version that moves on with every change.
 */
object Db : ChangeScope {
  val entities = CopyOnWriteArrayList<Entity>()
  val version = MutableStateFlow(0L)
  internal val values = ConcurrentHashMap<Pair<Int, Long>, Any>()
  internal val attributeIds = ConcurrentHashMap<String, Int>()
  internal val propertyAttributes = ConcurrentHashMap<KProperty<*>, Int>()
  private val factories = ConcurrentHashMap<KClass<*>, EntityFactory>()
  private var lastEid = 0

  internal fun changed() = version.update { it + 1 }

  /**
   * The plug-in's own entity types are made by their generated registrar's schema; host types are
   * plain classes.
   */
  @Synchronized
  fun <T : Entity> create(entityClass: KClass<T>, init: T.() -> Unit): T {
    val factory = factories[entityClass] ?: runCatching { Class.forName(entityClass.java.name + "GeneratedRegistrar") }.getOrNull()
      ?.let { with(it.getField("INSTANCE").get(null) as SchemaRegistrar) { SchemaBuilder().registerSchema() } }
      ?.also { factories[entityClass] = it }
    @Suppress("UNCHECKED_CAST")
    val entity = (factory?.create(++lastEid, true) ?: entityClass.java.getDeclaredConstructor().newInstance()) as T
    entity.init()
    entities.add(entity)
    changed()
    return entity
  }

  internal fun get(entity: Entity, attribute: Long): Any? = values[(entity as BaseEntity).eid to attribute]

  internal fun set(entity: Entity, attribute: Long, value: Any?) {
    val key = (entity as BaseEntity).eid to attribute
    if (value == null) values.remove(key) else values[key] = value
    changed()
  }
}

inline fun <reified T> entities(): List<T> = Db.entities.filterIsInstance<T>()

fun <T : Entity> singletonOrNull(entityClass: KClass<T>): T? = Db.entities.filterIsInstance(entityClass.java).singleOrNull()

/** The entity whose unique attribute holds the value. */
inline fun <reified T : Entity, V> lookupOne(attribute: KProperty1<T, V>, value: V): T? =
  entities<T>().firstOrNull { attribute.get(it) == value }
