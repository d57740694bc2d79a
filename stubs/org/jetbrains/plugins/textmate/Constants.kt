// Replaces the TextMate library: the grammar keys that the plug-in reads.
package org.jetbrains.plugins.textmate

object Constants {
  enum class StringKey(val value: String) {
    NAME("name"),
  }
}
