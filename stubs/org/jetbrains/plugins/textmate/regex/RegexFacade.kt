// Replaces the TextMate library: regexes, through java.util.regex.
package org.jetbrains.plugins.textmate.regex

import java.util.regex.Pattern
import java.util.regex.PatternSyntaxException

class StringWithId(val string: String)

class MatchData(private val matched: Boolean) {
  fun matched() = matched
}

class RegexFacade private constructor(private val pattern: Pattern) {
  /** Searches the whole string. */
  fun match(string: StringWithId, checkCancelled: (() -> Unit)?): MatchData = MatchData(pattern.matcher(string.string).find())

  companion object {
    /** Null for a pattern that does not compile. */
    fun regex(pattern: String): RegexFacade? =
      try { RegexFacade(Pattern.compile(pattern)) } catch (e: PatternSyntaxException) { null }
  }
}
