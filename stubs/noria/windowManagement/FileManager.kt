// Stand-in for the host editor's file manager.
package noria.windowManagement

import java.nio.file.Path

fun interface FileManager {
  fun open(path: Path)
}
