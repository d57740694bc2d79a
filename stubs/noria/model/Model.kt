// Stand-in for the host editor's UI model: actions and theme keys.
package noria.model

import kotlinx.coroutines.CoroutineScope
import noria.windowManagement.FileManager

data class ActionId(val id: String)

class ThemeKey<T>(val name: String)

class DataKey<T>(val name: String)

object CommonDataKeys {
  val fileManagerActionDataKey = DataKey<FileManager>("fileManager")
}

class ActionContext(val coroutineScope: CoroutineScope, private val data: Map<DataKey<*>, Any>) {
  @Suppress("UNCHECKED_CAST")
  fun <T> getValue(key: DataKey<T>): T = data.getValue(key) as T
}

class Presenter(val perform: ActionContext.() -> Unit)

class ActionBuilder {
  var supervisorAllowed = false

  fun <T> required(key: DataKey<T>): DataKey<T> = key

  fun callback(body: ActionContext.() -> Unit) = Presenter(body)
}

class Action(val id: ActionId, val title: String, val builder: (ActionBuilder) -> Presenter)

fun interface ActionRegistrar {
  fun action(id: ActionId, title: String, builder: (ActionBuilder) -> Presenter)
}
