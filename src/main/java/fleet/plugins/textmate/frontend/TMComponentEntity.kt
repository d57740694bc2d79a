package fleet.plugins.textmate.frontend

import com.jetbrains.rhizomedb.ChangeScope
import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.frontend.document.Document
import fleet.frontend.lang.DocumentSyntaxEntity
import fleet.kernel.plugins.PluginScope
import org.jetbrains.plugins.textmate.language.TextMateLanguageDescriptor
import org.jetbrains.plugins.textmate.language.preferences.IndentationRules
import org.jetbrains.plugins.textmate.language.syntax.lexer.TextMateLexer
import org.jetbrains.plugins.textmate.language.syntax.lexer.TextMateScope
import org.jetbrains.plugins.textmate.language.syntax.lexer.TextMateToken

/**
 * The document's syntax: its grammar's tree of the text it has, and an indenter for the rules.
 */
internal fun createTMComponentEntity(
  changeScope: ChangeScope,
  document: Document,
  indentationRules: IndentationRules,
  language: TextMateLanguageDescriptor,
  commentTokens: List<TMElementType.OriginalComment>,
  pluginScope: PluginScope,
): DocumentSyntaxEntity {
  // One lexer per document entity, reused by every parse.
  val lexer = TextMateLexer(language)
  return changeScope.new(DocumentSyntaxEntity::class) {
    this.document = document
    indenter = TextMateIndenter(indentationRules)
    // Each parse tokenizes the whole text again.
    parse = { text -> syntaxTree(text.toString(), lexer.tokenize(text.toString()), language.scopeName, commentTokens) }
  }
}

/**
 * One node per scope span, nested as the spans nest: a span with nothing nested is a leaf, and the
 * lexer's tokens between nested spans are leaves of the span's type. A comment span takes the comment
 * token type whose scope begins its own; each line's leading white space is an indent block around an
 * IndentToken.
 */
private fun syntaxTree(text: String, tokens: List<TextMateToken>, rootScope: CharSequence, commentTokens: List<TMElementType.OriginalComment>): SyntaxNode {
  // An open scope span; ownLeaves counts only the leaves of its own type, not indent blocks or
  // nested spans.
  class Span(val scope: TextMateScope, val start: Int) {
    val children = mutableListOf<SyntaxNode>()
    var ownLeaves = 0
  }

  // "comment.line.double-slash" takes the comment token whose scope "comment.line" begins it, else
  // the first comment token; with none, the scope's own type.
  fun type(scope: TextMateScope): Any {
    val name = scope.scopeName.toString()
    val comment = if (name.startsWith("comment")) {
      commentTokens.firstOrNull { name.startsWith(it.scope.scopeName.toString()) } ?: commentTokens.firstOrNull()
    } else {
      null
    }
    return comment ?: TMElementType(scope)
  }

  // Each line's leading white space as start to end: "a\n  b" gives {2 to 4}.
  val indents = Regex("(?m)^[ \t]+").findAll(text).associate { it.range.first to it.range.last + 1 }
  // Offsets where a token must be cut so that each indent becomes a piece of its own.
  val cuts = indents.flatMap { listOf(it.key, it.value) }.toSortedSet()
  val open = mutableListOf<Span>()
  var root: SyntaxNode? = null
  fun close(end: Int) {
    val span = open.removeLast()
    // A span whose only child is its one own leaf closes as that leaf, so a one-token span is a
    // leaf, not a node around one.
    val node = span.children.singleOrNull()?.takeIf { span.ownLeaves == 1 }
               ?: SyntaxNode(type(span.scope), span.start, text.substring(span.start, end), span.children)
    // The span closed with nothing left open becomes the root.
    open.lastOrNull()?.children?.add(node) ?: run { root = node }
  }
  for (token in tokens) {
    // The token's scopes, outermost first.
    val chain = generateSequence(token.scope) { it.parent }.toList().asReversed()
    var common = 0
    // Open spans are kept while their scopes are the same objects (===) as the chain's, from the
    // outermost in.
    while (common < open.size && common < chain.size && open[common].scope === chain[common]) common++
    while (open.size > common) close(token.start)
    chain.drop(common).forEach { open.add(Span(it, token.start)) }
    val span = open.last()
    var start = token.start
    // subSet includes its lower end and excludes its upper, so these are the cuts strictly inside
    // the token, then its end: a token 0..6 of "a\n  bc" gives pieces "a\n", "  ", "bc".
    for (end in cuts.subSet(token.start + 1, token.end) + token.end) {
      val piece = text.substring(start, end)
      // A piece is an indent only when it starts where an indent starts and ends where that indent
      // ends.
      span.children += if (indents[start] == end) {
        SyntaxNode(TextMateIndentBlockElementType, start, piece, listOf(SyntaxNode(IndentToken(piece.length), start, piece)))
      } else {
        span.ownLeaves++
        SyntaxNode(type(span.scope), start, piece)
      }
      start = end
    }
  }
  // Spans still open run to the end of the text.
  while (open.isNotEmpty()) close(text.length)
  // With no tokens, one node of the root scope covers the whole text.
  return root ?: SyntaxNode(TMElementType(TextMateScope(rootScope, null)), 0, text)
}
