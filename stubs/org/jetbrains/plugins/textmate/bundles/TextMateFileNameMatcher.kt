// Replaces the TextMate library: the ways a bundle's language names its files.
package org.jetbrains.plugins.textmate.bundles

sealed class TextMateFileNameMatcher {
  data class Name(val fileName: String) : TextMateFileNameMatcher()

  data class Extension(val extension: String) : TextMateFileNameMatcher()

  data class Pattern(val pattern: String) : TextMateFileNameMatcher()
}
