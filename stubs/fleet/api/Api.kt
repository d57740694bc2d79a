// Stand-in for the host editor's file API: paths, addresses and a folder watch.
package fleet.api

import java.nio.file.FileSystems
import java.nio.file.Path
import java.nio.file.StandardWatchEventKinds.ENTRY_CREATE
import java.nio.file.StandardWatchEventKinds.ENTRY_DELETE
import java.nio.file.StandardWatchEventKinds.ENTRY_MODIFY
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.runInterruptible

data class ProtocolPath(private val path: String) {
  fun resolveChild(name: String) = ProtocolPath("$path/$name")

  /** The file-system path. */
  fun joinToString(): String = path

  companion object {
    fun of(path: String) = ProtocolPath(path)
  }
}

data class FileAddress(val path: ProtocolPath)

class FsWatch

/** The entries of the folder that each change touches; the folder must exist. */
fun FsWatch.watch(folder: ProtocolPath): Flow<List<Path>> = flow {
  val dir = Path.of(folder.joinToString())
  FileSystems.getDefault().newWatchService().use { service ->
    dir.register(service, ENTRY_CREATE, ENTRY_DELETE, ENTRY_MODIFY)
    while (true) {
      val key = runInterruptible { service.take() }
      emit(key.pollEvents().map { dir.resolve(it.context() as Path) })
      key.reset()
    }
  }
}.flowOn(Dispatchers.IO)
