// Stand-in for the host editor's reactive queries over the store.
package fleet.kernel.rete

import com.jetbrains.rhizomedb.Db
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map

class Query<T>(val compute: () -> T)

fun <T> query(compute: () -> T): Query<T> = Query(compute)

/** The query's value now and again after every change that alters it. */
fun <T> Query<T>.asValuesFlow(): Flow<T> = Db.version.map { compute() }.distinctUntilChanged()
