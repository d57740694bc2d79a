/*
 * Holds what the bundles supply and reads it from each bundle's package.json manifest.
 * readTextMateModel fills one syntax table, one preferences registry, one snippets registry and
 * two maps keyed by grammar scope, all shared by every bundle in list order. Each grammar is
 * loaded first. If its language entry exists, that entry's file matchers, indentation rules,
 * bracket and auto-closing pairs, and comment settings are filed under the grammar's scope.
 * Snippets are then filed under the scope of the language they name. The companion's actual field
 * holds the model for readers on any thread.
 */
package fleet.plugins.textmate.frontend

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.InputStream
import org.jetbrains.plugins.textmate.bundles.TextMateFileNameMatcher
import org.jetbrains.plugins.textmate.language.preferences.IndentationRules
import org.jetbrains.plugins.textmate.language.preferences.Preferences
import org.jetbrains.plugins.textmate.language.preferences.PreferencesRegistry
import org.jetbrains.plugins.textmate.language.syntax.TextMateSyntaxTable
import org.jetbrains.plugins.textmate.language.syntax.lexer.TextMateScope
import org.jetbrains.plugins.textmate.snippets.SnippetsRegistry
import org.jetbrains.plugins.textmate.snippets.TextMateSnippet

/**
 * What the loaded bundles hold: grammars, preferences, snippets, comment settings, and the language
 * entries of each grammar's scope.
 */
internal class TextMateModel(
  val syntaxTable: TextMateSyntaxTable,
  val preferencesRegistry: PreferencesRegistry,
  val snippetsRegistry: SnippetsRegistry,
  val commentTokensPerLanguage: Map<CharSequence, CommentInformation>,
  val scopeToFileNameMatchers: Map<CharSequence, List<FileNameMatchers>>,
) {
  /**
   * A language entry of a bundle that a grammar serves.
   */
  class FileNameMatchers(
    val languageId: String,
    val overrideName: String?,
    val fileNameMatchers: List<TextMateFileNameMatcher>,
    val firstLinePattern: String?,
  )

  /**
   * The media type name of the scope's language entry: the entry's language id.
   */
  fun scopeToMediaType(scope: CharSequence, entry: FileNameMatchers): String? = entry.languageId

  /**
   * The volatile actual field lets a model that one thread stores be read from other threads.
   */
  companion object {
    /**
     * The model that was loaded last.
     */
    @Volatile
    var actual: TextMateModel? = null

    fun actualModel(): TextMateModel? = actual

    /**
     * Scopes that register no language of their own: none.
     */
    val scopesToIgnore: Set<CharSequence> = emptySet()

    /**
     * Only the first character is title-cased, so "markdown" gives "Markdown" and "c++" stays
     * "c++".
     */
    fun presentableLanguageName(name: String): String = name.replaceFirstChar { it.titlecase() }
  }
}

/**
 * Null for a missing key and for any value that is not a primitive, JSON null included.
 */
private fun JsonObject.string(key: String): String? = get(key)?.takeIf { it.isJsonPrimitive }?.asString

/**
 * A missing key gives an empty list; a present value that is not an array makes getAsJsonArray
 * throw, which drops the rest of that bundle in readTextMateModel.
 */
private fun JsonObject.strings(key: String): List<String> = getAsJsonArray(key)?.map { it.asString }.orEmpty()

private fun JsonObject.objects(key: String): List<JsonObject> = getAsJsonArray(key)?.map { it.asJsonObject }.orEmpty()

/**
 * A pair written as `[open, close]` or as `{"open": ..., "close": ...}`.
 */
private fun JsonObject.pairs(key: String): List<Pair<String, String>> = getAsJsonArray(key)?.map { pair ->
  if (pair.isJsonArray) pair.asJsonArray.let { it[0].asString to it[1].asString }
  else pair.asJsonObject.let { it.string("open").orEmpty() to it.string("close").orEmpty() }
}.orEmpty()

/**
 * Reads each bundle, a name and a loader of its files by path: its package.json and the grammars,
 * language configurations and snippets that it names. A bundle that can't be read is left out with a
 * warning.
 */
internal fun readTextMateModel(bundles: List<Pair<String, (String) -> InputStream?>>): TextMateModel {
  // These registries and maps are shared by all bundles, so a later bundle adds to what earlier
  // ones registered.
  val syntaxTable = TextMateSyntaxTable()
  val preferencesRegistry = PreferencesRegistry()
  val snippetsRegistry = SnippetsRegistry()
  val comments = mutableMapOf<CharSequence, CommentInformation>()
  val fileNameMatchers = mutableMapOf<CharSequence, MutableList<TextMateModel.FileNameMatchers>>()
  for ((bundleName, loader) in bundles) {
    // The failure of one bundle stops only that bundle. Whatever it registered before the failure
    // stays in the shared registries.
    runCatching {
      // Manifest paths are often written relative, so "./syntaxes/a.json" is handed to the loader
      // as "syntaxes/a.json".
      fun open(path: String) = loader(path.removePrefix("./"))
      fun read(path: String) = open(path)?.reader()?.use { JsonParser.parseReader(it).asJsonObject }
      // A bundle without package.json, or without "contributes", adds nothing and logs no warning.
      val contributes = read("package.json")?.getAsJsonObject("contributes") ?: return@runCatching
      // If two entries share an id, the last one wins. Entries without an id land under the null
      // key, and any grammar whose language is null looks them up; that path stops at the id check
      // below.
      val languages = contributes.objects("languages").associateBy { it.string("id") }
      val languageScopes = mutableMapOf<String, String>()
      for (grammar in contributes.objects("grammars")) {
        val scope = grammar.string("scopeName") ?: continue
        // The grammar file is loaded even when no language uses it. A missing file is skipped
        // silently.
        grammar.string("path")?.let(::open)?.use { syntaxTable.loadSyntax(it) }
        val language = languages[grammar.string("language")] ?: continue
        val languageId = language.string("id") ?: continue
        // Snippets name languages, not scopes, so this map lets the snippets loop below find the
        // scope. A later grammar for the same language replaces the earlier scope.
        languageScopes[languageId] = scope
        fileNameMatchers.getOrPut(scope, ::mutableListOf) += TextMateModel.FileNameMatchers(
          languageId,
          language.strings("aliases").firstOrNull(),
          language.strings("extensions").map { TextMateFileNameMatcher.Extension(it.removePrefix(".")) } +
            language.strings("filenames").map { TextMateFileNameMatcher.Name(it) } +
            language.strings("filenamePatterns").map { TextMateFileNameMatcher.Pattern(it) },
          language.string("firstLine"),
        )
        // A language without a configuration gets file matchers but no preferences and no comment
        // entry for its scope.
        val configuration = language.string("configuration")?.let(::read) ?: continue
        // Missing indentationRules leave all four patterns null.
        val rules = configuration.getAsJsonObject("indentationRules") ?: JsonObject()
        preferencesRegistry.addPreferences(Preferences(
          scope,
          IndentationRules(rules.string("increaseIndentPattern"), rules.string("decreaseIndentPattern"),
                           rules.string("indentNextLinePattern"), rules.string("unIndentedLinePattern")),
          configuration.pairs("brackets"),
          configuration.pairs("autoClosingPairs"),
        ))
        val commentSettings = configuration.getAsJsonObject("comments") ?: JsonObject()
        comments[scope] = CommentInformation(
          commentSettings.string("lineComment")?.let { LineCommentInfo(TMElementType.OriginalComment(TextMateScope("comment.line", null)), it) },
          commentSettings.strings("blockComment").takeIf { it.size == 2 }?.let { (prefix, suffix) ->
            BlockCommentInfo(TMElementType.OriginalComment(TextMateScope("comment.block", null)), prefix, suffix)
          },
        )
      }
      // This loop runs after all grammars, so languageScopes is complete. Snippets for a language
      // that has no grammar are skipped.
      for (snippets in contributes.objects("snippets")) {
        val scope = languageScopes[snippets.string("language")] ?: continue
        snippets.string("path")?.let(::read)?.entrySet()?.forEach { (name, value) ->
          val snippet = value.asJsonObject
          // A body given as an array is joined line by line, so ["if ($1) {", "\t$0", "}"] becomes
          // "if ($1) {\n\t$0\n}". The prefix falls back to the snippet's key.
          val body = snippet.get("body").let { if (it.isJsonArray) it.asJsonArray.joinToString("\n") { line -> line.asString } else it.asString }
          snippetsRegistry.register(scope, TextMateSnippet(snippet.string("prefix") ?: name, body, snippet.string("description")))
        }
      }
    }.onFailure { logger.warn { "The TextMate bundle $bundleName can't be read: $it" } }
  }
  // If every bundle fails, the model is still returned, holding empty registries and maps.
  return TextMateModel(syntaxTable, preferencesRegistry, snippetsRegistry, comments, fileNameMatchers)
}
