/*
 * Turns a model's preferences, settings and snippets into extensions for one language id. The id
 * is registered through ContributionScope.languageExtension or, for indentation rules, through an
 * entity in the change. The quote handler and the brace aspects come from the pairs in the
 * preferences. The commenter comes from the comment settings, and snippets come from the registry.
 * The quote handler acts after the typed character has already been inserted, with the caret just
 * past it.
 */
package fleet.plugins.textmate.frontend

import com.jetbrains.rhizomedb.ChangeScope
import com.jetbrains.rhizomedb.lookupOne
import fleet.api.workspace.document.LanguageId
import fleet.frontend.Snippet
import fleet.frontend.document.Document
import fleet.frontend.editor.editorconfig.TypingSettings
import fleet.frontend.editor.typing.TypingHandler
import fleet.frontend.lang.commenter.Commenter
import fleet.kernel.plugins.ContributionScope
import fleet.kernel.plugins.languageExtension
import fleet.util.logging.KLoggers
import org.jetbrains.plugins.textmate.language.preferences.IndentationRules
import org.jetbrains.plugins.textmate.language.preferences.Preferences
import org.jetbrains.plugins.textmate.language.syntax.lexer.TextMateScope
import org.jetbrains.plugins.textmate.snippets.SnippetsRegistry

/**
 * This is the package's shared logger; readTextMateModel sends its warnings about unreadable
 * bundles here.
 */
internal val logger = KLoggers.logger(TextmateContribution::class.java)

/**
 * Pairs the quotes of the language: the auto-closing pairs whose sides are one and the same character.
 */
internal fun ContributionScope.createAndRegisterQuoteHandler(textMateModel: TextMateModel, languageId: LanguageId) {
  // A language id without the TextMate prefix gets no quote handler.
  val scope = textMateScope(languageId) ?: return
  // With the pairs ("\"","\"") and ("(",")"), the set is {'"'}. Pairs with differing or
  // multi-character sides are left out.
  val quotes = textMateModel.preferencesRegistry.getPreferences(TextMateScope(scope, null))
    .flatMap { it.autoClosingPairs }
    .filter { (open, close) -> open == close && open.length == 1 }
    .map { it.first[0] }
    .toSet()
  // A language whose pairs hold no quote gets no handler at all.
  if (quotes.isNotEmpty()) languageExtension(languageId, TMQuoteHandler(quotes))
}

private class TMQuoteHandler(private val quotes: Set<Char>) : TypingHandler {
  /**
   * A typed quote gets its closing quote, unless that stands just after it already: then the typed
   * one steps over it.
   */
  override fun charTyped(document: Document, c: Char, settings: TypingSettings) {
    if (c !in quotes) return
    val caret = document.caret
    // For "f()" with the caret at 3 and `"` typed, the text becomes `f()"` with the caret at 4.
    // Offset 4 holds nothing, so a quote is inserted there, giving `f()""`, and the caret stays
    // between the two quotes.
    if (document.text.toString().getOrNull(caret) == c) document.replace(caret, caret + 1, "")
    else document.replace(caret, caret, c.toString())
  }
}

/**
 * Null when canCreateCommenter says no; callers then register no commenter.
 */
internal fun tmCommenter(commentInformation: CommentInformation): Commenter? =
  if (commentInformation.canCreateCommenter()) {
    Commenter(commentInformation.line?.prefix, commentInformation.block?.prefix, commentInformation.block?.suffix)
  } else {
    null
  }

internal fun ContributionScope.registerCommenter(commenter: Commenter, languageId: LanguageId) = languageExtension(languageId, commenter)

/**
 * Stores the merged rules in the language's one IndentationRulesEntity, which a reload updates.
 */
internal fun ChangeScope.registerIndentationRules(preferences: List<Preferences>, languageId: LanguageId) {
  // Starting from empty rules, each preference's rules are applied to the running result in list
  // order.
  val rules = preferences.fold(IndentationRules.empty()) { rules, preference -> rules.updateWith(preference.indentationRules) }
  // An existing entity is updated in place, so there is one entity per language id however often
  // the languages are registered.
  lookupOne(IndentationRulesEntity::languageId, languageId)?.let { it.rules = rules } ?: new(IndentationRulesEntity::class) {
    this.languageId = languageId
    this.rules = rules
  }
}

/**
 * Each snippet the registry finds for the scope becomes its own Snippet extension of the language.
 */
internal fun ContributionScope.registerSnippets(languageId: LanguageId, scope: TextMateScope, snippetsRegistry: SnippetsRegistry) =
  snippetsRegistry.findSnippets(scope).forEach { languageExtension(languageId, Snippet(it.prefix, it.body, it.description)) }

/**
 * A brace aspect for each side of each bracket pair.
 */
internal fun ContributionScope.registerBraceMatcher(preferences: List<Preferences>, presentableLanguageName: String, languageId: LanguageId) =
  preferences.flatMap { it.bracketPairs }.distinct().forEach { (open, close) ->
    languageExtension(languageId, TMBraceAspect(false, open, close))
    // The closing side is registered as the right aspect, with the opening symbol as its partner.
    // distinct drops a pair repeated across preferences.
    languageExtension(languageId, TMBraceAspect(true, close, open))
  }
