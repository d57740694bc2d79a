/*
 * Builds the presenter for an action that finds ".fleet/textmate" under the local host's user home
 * and reloads bundles from that folder. It then opens the folder through the file manager taken
 * from the action's data. The work runs in a coroutine launched from the callback, so invoking the
 * action returns at once.
 */
package fleet.plugins.textmate.frontend

import fleet.frontend.actions.allowSupervisor
import fleet.frontend.localHost
import fleet.kernel.waitForNotNull
import java.nio.file.Path
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runInterruptible
import kotlinx.coroutines.withContext
import noria.model.ActionBuilder
import noria.model.CommonDataKeys
import noria.model.Presenter
import noria.windowManagement.extensions.openFile

internal object TextmateFolderActionBuilder : (ActionBuilder) -> Presenter {
  override fun invoke(action: ActionBuilder): Presenter {
    action.allowSupervisor()
    val fileManager = action.required(CommonDataKeys.fileManagerActionDataKey)
    return action.callback {
      coroutineScope.launch {
        val host = waitForNotNull { localHost() }
        // Throws if the host reports no user home; the protocol path is joined into a string
        // before becoming a java.nio Path.
        val tmFolder = host.fs.userHome
                         ?.path?.resolveChild(".fleet/textmate")
                         ?.joinToString()
                         ?.let { Path.of(it) }
                       ?: error("Failed to find a folder for additional textmate bundles")
        // The blocking load runs on the IO dispatcher and is interruptible, so cancelling the
        // coroutine can interrupt it; the folder opens only after loading finishes.
        withContext(Dispatchers.IO) {
          runInterruptible {
            loadTextmateBundles(tmFolder)
          }
        }
        val openers = this@callback.getValue(fileManager)
        openers.openFile(tmFolder)
      }
    }
  }
}
