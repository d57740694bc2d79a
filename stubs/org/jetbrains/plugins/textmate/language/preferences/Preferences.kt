// Replaces the TextMate library: a scope's preferences (indentation rules, bracket and auto-closing pairs).
package org.jetbrains.plugins.textmate.language.preferences

import java.util.concurrent.CopyOnWriteArrayList
import org.jetbrains.plugins.textmate.language.syntax.lexer.TextMateScope

data class IndentationRules(
  val increaseIndentPattern: String?,
  val decreaseIndentPattern: String?,
  val indentNextLinePattern: String?,
  val unIndentedLinePattern: String?,
) {
  /** The other's patterns where it has them, these elsewhere. */
  fun updateWith(other: IndentationRules) = IndentationRules(
    other.increaseIndentPattern ?: increaseIndentPattern,
    other.decreaseIndentPattern ?: decreaseIndentPattern,
    other.indentNextLinePattern ?: indentNextLinePattern,
    other.unIndentedLinePattern ?: unIndentedLinePattern,
  )

  companion object {
    fun empty() = IndentationRules(null, null, null, null)
  }
}

class Preferences(
  val scopeName: CharSequence,
  val indentationRules: IndentationRules,
  val bracketPairs: List<Pair<String, String>>,
  val autoClosingPairs: List<Pair<String, String>>,
)

class PreferencesRegistry {
  private val preferences = CopyOnWriteArrayList<Preferences>()

  fun addPreferences(preferences: Preferences) {
    this.preferences.add(preferences)
  }

  /** The preferences of the scope and then of each of its parents. */
  fun getPreferences(scope: TextMateScope): List<Preferences> =
    generateSequence(scope) { it.parent }.flatMap { s -> preferences.filter { it.scopeName.toString() == s.scopeName.toString() } }.toList()
}
