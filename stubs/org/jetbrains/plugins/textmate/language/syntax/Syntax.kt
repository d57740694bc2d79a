// Replaces the TextMate library: TextMate grammars in JSON, read into trees of rules.
package org.jetbrains.plugins.textmate.language.syntax

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.InputStream
import java.util.concurrent.ConcurrentHashMap
import java.util.regex.Pattern
import org.jetbrains.plugins.textmate.Constants

private fun JsonObject.string(key: String): String? = get(key)?.takeIf { it.isJsonPrimitive }?.asString

/** A grammar or one of its rules; its children and repository are read when first asked for. */
class SyntaxNodeDescriptor internal constructor(
  private val json: JsonObject,
  val parent: SyntaxNodeDescriptor?,
  private val table: TextMateSyntaxTable?,
) {
  val root: SyntaxNodeDescriptor get() = parent?.root ?: this

  /** The scope of the grammar that holds this rule. */
  val scopeName: CharSequence get() = root.json.string("scopeName") ?: ""

  val name: String? get() = json.string("name")
  val contentName: String? get() = json.string("contentName")
  val include: String? get() = json.string("include")
  val end: String? get() = json.string("end")
  val isRule: Boolean get() = json.has("match") || json.has("begin")
  val match: Pattern? by lazy { regex("match") }
  val begin: Pattern? by lazy { regex("begin") }

  val patterns: List<SyntaxNodeDescriptor> by lazy {
    json.getAsJsonArray("patterns")?.map { SyntaxNodeDescriptor(it.asJsonObject, this, table) }.orEmpty()
  }

  private val repository: Map<String, SyntaxNodeDescriptor> by lazy {
    json.getAsJsonObject("repository")?.entrySet()?.associate { (key, rule) -> key to SyntaxNodeDescriptor(rule.asJsonObject, this, table) }.orEmpty()
  }

  fun getStringAttribute(key: Constants.StringKey): CharSequence? = json.string(key.value)

  /** Group number to scope name, from `captures`, `beginCaptures` or `endCaptures`. */
  fun captures(key: String): Map<Int, String> = json.getAsJsonObject(key)?.entrySet()?.mapNotNull { (group, capture) ->
    group.toIntOrNull()?.let { number -> capture.asJsonObject.string("name")?.let { number to it } }
  }?.toMap().orEmpty()

  /**
   * `#name` in this rule's repository or an enclosing one, `$self` and `$base` the grammar, any other
   * the grammar of that scope (`scope#name`: a rule of its repository).
   */
  fun resolveInclude(include: String): SyntaxNodeDescriptor? = when {
    include.startsWith("#") -> generateSequence(this) { it.parent }.firstNotNullOfOrNull { it.repository[include.drop(1)] }
    include == "\$self" || include == "\$base" -> root
    else -> table?.getSyntax(include.substringBefore('#'))?.takeIf { it != EMPTY_NODE }
      ?.let { grammar -> if ('#' in include) grammar.repository[include.substringAfter('#')] else grammar }
  }

  /**
   * A pattern that java.util.regex rejects, such as one using syntax only Oniguruma accepts, gives
   * null here, so that rule never matches.
   */
  private fun regex(key: String): Pattern? = json.string(key)?.let { runCatching { Pattern.compile(it) }.getOrNull() }

  companion object {
    val EMPTY_NODE = SyntaxNodeDescriptor(JsonObject(), null, null)
  }
}

class TextMateSyntaxTable {
  private val grammars = ConcurrentHashMap<String, SyntaxNodeDescriptor>()

  /** Reads a grammar and gives its scope name. */
  fun loadSyntax(stream: InputStream): CharSequence? {
    val json = stream.reader().use { JsonParser.parseReader(it).asJsonObject }
    return json.string("scopeName")?.also { grammars[it] = SyntaxNodeDescriptor(json, null, this) }
  }

  fun getSyntax(scopeName: CharSequence): SyntaxNodeDescriptor = grammars[scopeName.toString()] ?: SyntaxNodeDescriptor.EMPTY_NODE
}
