// Replaces the TextMate library: snippets by scope.
package org.jetbrains.plugins.textmate.snippets

import java.util.concurrent.ConcurrentHashMap
import org.jetbrains.plugins.textmate.language.syntax.lexer.TextMateScope

class TextMateSnippet(val prefix: String, val body: String, val description: String?)

class SnippetsRegistry {
  private val snippets = ConcurrentHashMap<String, List<TextMateSnippet>>()

  fun register(scopeName: CharSequence, snippet: TextMateSnippet) {
    snippets.merge(scopeName.toString(), listOf(snippet), List<TextMateSnippet>::plus)
  }

  /** The snippets of the scope and of each of its parents. */
  fun findSnippets(scope: TextMateScope): List<TextMateSnippet> =
    generateSequence(scope) { it.parent }.flatMap { snippets[it.scopeName.toString()].orEmpty() }.toList()
}
