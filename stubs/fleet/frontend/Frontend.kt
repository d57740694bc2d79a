// Stand-in for the host editor's front end: the local host and the plug-in loading marker.
package fleet.frontend

import com.jetbrains.rhizomedb.Entity
import fleet.api.FileAddress
import fleet.api.FsWatch
import fleet.api.ProtocolPath

class PluginFinishedLoadingEntity : Entity {
  var id: String = ""
}

class HostFs {
  val userHome: FileAddress? get() = System.getProperty("user.home")?.let { FileAddress(ProtocolPath.of(it)) }
  val watch = FsWatch()
}

class Host(val fs: HostFs)

private val local = Host(HostFs())

fun localHost(): Host? = local

class Snippet(val prefix: String, val body: String, val description: String?)
