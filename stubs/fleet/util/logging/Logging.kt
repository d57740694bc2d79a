// Stand-in for the host editor's logging: warnings go to standard error.
package fleet.util.logging

class KLogger(private val name: String) {
  val isWarnEnabled: Boolean get() = true

  fun warn(message: String) = System.err.println("WARN $name: $message")

  fun warn(message: () -> String) = warn(message())
}

object KLoggers {
  fun logger(owner: Class<*>) = KLogger(owner.simpleName)
}
