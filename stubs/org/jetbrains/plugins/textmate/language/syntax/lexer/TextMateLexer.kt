// Replaces the TextMate library: splits text into tokens by a grammar's rules, each token with its scope.
package org.jetbrains.plugins.textmate.language.syntax.lexer

import java.util.regex.MatchResult
import java.util.regex.Pattern
import org.jetbrains.plugins.textmate.language.TextMateLanguageDescriptor
import org.jetbrains.plugins.textmate.language.syntax.SyntaxNodeDescriptor

/** A scope span; each application of a rule makes a new one. */
class TextMateScope(val scopeName: CharSequence?, val parent: TextMateScope?)

class TextMateToken(val start: Int, val end: Int, val scope: TextMateScope)

private typealias Emit = (start: Int, end: Int, scope: TextMateScope) -> Unit

class TextMateLexer(private val language: TextMateLanguageDescriptor) {
  private class Frame(val rule: SyntaxNodeDescriptor, val scope: TextMateScope, val contentScope: TextMateScope, val end: Pattern?)

  private val expanded = HashMap<SyntaxNodeDescriptor, List<SyntaxNodeDescriptor>>()

  /**
   * Tokens that cover the text, line by line: at each position the earliest match wins, the open
   * span's end first, then the rules in order.
   */
  fun tokenize(text: String): List<TextMateToken> {
    val tokens = mutableListOf<TextMateToken>()
    val rootScope = TextMateScope(language.scopeName, null)
    val stack = mutableListOf(Frame(language.rootSyntaxNode, rootScope, rootScope, null))
    var lineStart = 0
    while (lineStart < text.length) {
      val line = text.substring(lineStart, text.indexOf('\n', lineStart).let { if (it < 0) text.length else it + 1 })
      val lineOffset = lineStart
      // A token runs on over the pieces of one scope that follow each other on the line.
      val emit: Emit = { start, end, scope ->
        val last = tokens.lastOrNull()
        if (last != null && last.scope === scope && last.end == lineOffset + start && last.start >= lineOffset) {
          tokens[tokens.lastIndex] = TextMateToken(last.start, lineOffset + end, scope)
        }
        else if (end > start) {
          tokens.add(TextMateToken(lineOffset + start, lineOffset + end, scope))
        }
      }
      var pos = 0
      var stalled = 0
      while (pos < line.length) {
        val frame = stack.last()
        var best = frame.end?.matcher(line)?.takeIf { it.find(pos) }?.toMatchResult()
        var bestRule: SyntaxNodeDescriptor? = null
        for (rule in expand(frame.rule)) {
          val matcher = (rule.match ?: rule.begin)?.matcher(line) ?: continue
          // Only a strictly earlier start replaces the end match, so the end wins ties.
          // applyEndPatternLast is never read here, unlike in TextMate, where it lets the rules
          // win.
          if (matcher.find(pos) && (best == null || matcher.start() < best.start())) {
            best = matcher.toMatchResult()
            bestRule = rule
          }
        }
        val match = best ?: break
        emit(pos, match.start(), frame.contentScope)
        if (bestRule == null) {
          nest(emit, match, frame.rule.captures("endCaptures").ifEmpty { frame.rule.captures("captures") }, frame.scope)
          stack.removeLast()
        }
        else {
          val scope = bestRule.name?.let { TextMateScope(it, frame.contentScope) } ?: frame.contentScope
          if (bestRule.match != null) {
            nest(emit, match, bestRule.captures("captures"), scope)
          }
          else {
            nest(emit, match, bestRule.captures("beginCaptures").ifEmpty { bestRule.captures("captures") }, scope)
            val contentScope = bestRule.contentName?.let { TextMateScope(it, scope) } ?: scope
            stack.add(Frame(bestRule, scope, contentScope, endPattern(bestRule.end, match)))
          }
        }
        // Empty matches that push and pop without moving on give way to one plain character.
        if (match.end() > pos) {
          pos = match.end()
          stalled = 0
        }
        else if (++stalled > 8) {
          emit(pos, pos + 1, stack.last().contentScope)
          pos++
          stalled = 0
        }
      }
      emit(pos, line.length, stack.last().contentScope)
      lineStart += line.length
    }
    return tokens
  }

  /** The rules to try inside [rule], with includes replaced by what they name. */
  private fun expand(rule: SyntaxNodeDescriptor): List<SyntaxNodeDescriptor> =
    expanded.getOrPut(rule) { flatten(rule.patterns, mutableSetOf(rule)) }

  private fun flatten(rules: List<SyntaxNodeDescriptor>, seen: MutableSet<SyntaxNodeDescriptor>): List<SyntaxNodeDescriptor> =
    rules.flatMap { rule ->
      val target = rule.include?.let { rule.resolveInclude(it) } ?: rule
      when {
        target.isRule -> listOf(target)
        seen.add(target) -> flatten(target.patterns, seen)
        else -> emptyList()
      }
    }

  /** The end pattern, with its back references to the begin match's groups filled in. */
  private fun endPattern(end: String?, begin: MatchResult): Pattern? = end?.let { pattern ->
    val filled = Regex("\\\\(\\d)").replace(pattern) {
      val group = it.groupValues[1].toInt()
      if (group <= begin.groupCount()) Regex.escape(begin.group(group) ?: "") else it.value
    }
    runCatching { Pattern.compile(filled) }.getOrNull()
  }

  /** The match under [scope], its named captures nested inside as their groups nest. */
  private fun nest(emit: Emit, match: MatchResult, captures: Map<Int, String>, scope: TextMateScope) {
    val spans = captures.filterKeys { it <= match.groupCount() && match.start(it) in 0 until match.end(it) }
      .map { (group, name) -> Triple(match.start(group), match.end(group), name) }
      .sortedWith(compareBy({ it.first }, { -it.second }))
    nest(emit, match.start(), match.end(), scope, spans)
  }

  private fun nest(emit: Emit, from: Int, to: Int, scope: TextMateScope, spans: List<Triple<Int, Int, String>>) {
    var pos = from
    var i = 0
    while (i < spans.size) {
      val (start, end, name) = spans[i]
      var inner = i + 1
      while (inner < spans.size && spans[inner].first < end) inner++
      if (start >= pos && end <= to) {
        emit(pos, start, scope)
        nest(emit, start, end, TextMateScope(name, scope), spans.subList(i + 1, inner))
        pos = end
      }
      i = inner
    }
    emit(pos, to, scope)
  }
}
