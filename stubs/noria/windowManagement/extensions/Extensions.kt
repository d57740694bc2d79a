// Stand-in for the host editor's file manager extensions.
package noria.windowManagement.extensions

import java.nio.file.Path
import noria.windowManagement.FileManager

fun FileManager.openFile(path: Path) = open(path)
