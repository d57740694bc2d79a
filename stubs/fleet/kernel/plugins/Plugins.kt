// Stand-in for the host editor's plug-in loading: what a plug-in registers lives in contributions.
package fleet.kernel.plugins

import com.jetbrains.rhizomedb.ChangeScope
import com.jetbrains.rhizomedb.Db
import fleet.api.workspace.document.LanguageId
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

interface Plugin<T> {
  fun ContributionScope.load(pluginScope: PluginScope)

  val key: Key<T>

  interface Key<T>
}

interface ContributionScope : ChangeScope {
  fun register(item: Any)
}

/** What one contribution registered; it holds until the plug-in contributes again. */
class Contribution(changeScope: ChangeScope) : ContributionScope, ChangeScope by changeScope {
  val items = CopyOnWriteArrayList<Any>()

  override fun register(item: Any) {
    items.add(item)
  }
}

val contributions = CopyOnWriteArrayList<Contribution>()

inline fun <reified T> contributed(): List<T> = contributions.flatMap { it.items }.filterIsInstance<T>()

/** An extension that serves one language only. */
class LanguageExtension(val languageId: LanguageId, val extension: Any)

fun ContributionScope.languageExtension(languageId: LanguageId, extension: Any) = register(LanguageExtension(languageId, extension))

inline fun <reified T> languageExtensions(languageId: LanguageId?): List<T> =
  contributed<LanguageExtension>().filter { it.languageId == languageId }.map { it.extension }.filterIsInstance<T>()

class PluginScope {
  private var contribution: Contribution? = null

  /** Replaces what this plug-in contributed before with what [body] registers. */
  @Synchronized
  fun contribute(changeScope: ChangeScope, body: ContributionScope.() -> Unit) {
    contribution?.let(contributions::remove)
    contribution = Contribution(changeScope).also(contributions::add).apply(body)
  }
}

val hostScope = CoroutineScope(SupervisorJob() + Dispatchers.Default + CoroutineExceptionHandler { _, e -> e.printStackTrace() })

fun ChangeScope.worker(name: String, body: suspend CoroutineScope.() -> Unit): Job = hostScope.launch(CoroutineName(name)) { body() }

fun loadPlugin(plugin: Plugin<*>): PluginScope = PluginScope().also { pluginScope ->
  with(plugin) { Contribution(Db).also(contributions::add).load(pluginScope) }
}
