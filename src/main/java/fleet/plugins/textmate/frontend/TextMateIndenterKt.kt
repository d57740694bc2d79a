@file:JvmName("TextMateIndenterKt")

package fleet.plugins.textmate.frontend

import org.jetbrains.plugins.textmate.regex.RegexFacade
import org.jetbrains.plugins.textmate.regex.StringWithId

/**
 * A null pattern, or one RegexFacade cannot build, counts as no match.
 */
fun String.matches(regex: String?): Boolean = regex?.let { pattern ->
  RegexFacade.regex(pattern)?.match(StringWithId(this), null)?.matched()
} ?: false


/**
 * Leading spaces and tabs only. Other whitespace ends the indent.
 */
fun String.getIndent(): String = takeWhile { it == ' ' || it == '\t' }
