// Stand-in for the host editor's settings location.
package fleet.common.settings

import java.nio.file.Path

fun fleetPreferencesPathRoot(): Path =
  System.getenv("FLEET_PREFS_ROOT")?.let { Path.of(it) } ?: Path.of(System.getProperty("user.home"), ".fleet")
