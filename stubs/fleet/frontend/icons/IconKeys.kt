// Stand-in for the host editor's icons.
package fleet.frontend.icons

import noria.model.ThemeKey

object IconKeys {
  object TestRunner {
    val testNotRun = ThemeKey<String>("testNotRun")
  }
}
