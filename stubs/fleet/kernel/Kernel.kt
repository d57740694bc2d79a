// Stand-in for the host editor's kernel: changes to the store and waiting on it.
package fleet.kernel

import com.jetbrains.rhizomedb.ChangeScope
import com.jetbrains.rhizomedb.Db
import com.jetbrains.rhizomedb.Entity
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

fun <T : Entity> ChangeScope.newShared(entityClass: KClass<T>, init: T.() -> Unit): T = new(entityClass, init)

fun change(body: ChangeScope.() -> Unit) = synchronized(Db) { Db.body() }

/** Suspends until [compute] gives a value, computing it again after each change to the store. */
suspend fun <T : Any> waitForNotNull(compute: () -> T?): T = Db.version.map { compute() }.filterNotNull().first()
