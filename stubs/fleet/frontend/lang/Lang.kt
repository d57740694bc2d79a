// Stand-in for the host editor's language support: node aspects, syntax providers, indenters.
package fleet.frontend.lang

import andel.text.Text
import com.jetbrains.rhizomedb.ChangeScope
import com.jetbrains.rhizomedb.Entity
import fleet.api.FileAddress
import fleet.api.workspace.DocumentLocation
import fleet.api.workspace.document.LanguageId
import fleet.ast.CommentNodeAspect
import fleet.ast.NodeAspect
import fleet.ast.NodeAspectId
import fleet.ast.WhitespaceNodeAspect
import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.frontend.document.Document
import fleet.frontend.editor.editorconfig.TypingSettings
import fleet.kernel.plugins.ContributionScope
import fleet.kernel.plugins.contributed
import fleet.kernel.plugins.languageExtension
import noria.model.ThemeKey
import noria.model.components.editor.SuggestClosing

data class NodeAspectKey<T : NodeAspect>(val id: NodeAspectId<T>, val nodeType: Any)

class AspectRegistration(val key: NodeAspectKey<NodeAspect>, val factory: () -> NodeAspect)

class AspectsRegistrar(private val scope: ContributionScope) {
  fun register(key: NodeAspectKey<NodeAspect>, factory: () -> NodeAspect) = scope.register(AspectRegistration(key, factory))

  /** The host's own languages, by name. */
  val lang = HostLanguages()

  inner class HostLanguages {
    val Lc3 = HostLanguage("Lc3")
    val Toml = HostLanguage("Toml")
    val Mamda = HostLanguage("Mamda")
  }

  inner class HostLanguage(name: String) {
    @Suppress("UNCHECKED_CAST")
    val comment = AspectSlot { register(NodeAspectKey(CommentNodeAspect as NodeAspectId<NodeAspect>, name), it) }
  }
}

fun interface AspectSlot {
  fun register(factory: () -> NodeAspect)
}

fun ContributionScope.nodeAspects(body: AspectsRegistrar.() -> Unit) = AspectsRegistrar(this).body()

/** The aspect registered last for the node type. */
fun nodeAspect(id: NodeAspectId<*>, nodeType: Any): NodeAspect? =
  contributed<AspectRegistration>().lastOrNull { it.key.id == id && it.key.nodeType == nodeType }?.factory?.invoke()

object CommentNodeType : CommentNodeAspect

object WhitespaceNodeType : WhitespaceNodeAspect

class Indent(val indent: String)

enum class IndentingMode { ADJUST_ON_ENTER, ADJUST_EXISTING_LINE }

interface Indenter {
  fun indent(offset: Long, root: SyntaxNode, text: Text, path: FileAddress?, settings: TypingSettings, mode: IndentingMode): Indent
}

/** A document's syntax: its tree follows the document's text, parsed once for each text it has. */
class DocumentSyntaxEntity : Entity {
  lateinit var document: Document
  var indenter: Indenter? = null
  lateinit var parse: (Text) -> SyntaxNode
  private var parsed: Pair<Text, SyntaxNode>? = null
  val root: SyntaxNode
    get() = parsed?.takeIf { it.first === document.text }?.second ?: parse(document.text).also { parsed = document.text to it }
}

interface DocumentSyntaxProvider {
  class Extension(
    val isApplicable: (DocumentLocation?, LanguageId?) -> Boolean,
    val create: (ChangeScope, Document, LanguageId) -> List<DocumentSyntaxEntity>,
  )
}

class SyntaxProviderRegistration(val priority: Int, val extension: DocumentSyntaxProvider.Extension)

fun ContributionScope.documentSyntaxProvider(priority: Int, extension: DocumentSyntaxProvider.Extension) =
  register(SyntaxProviderRegistration(priority, extension))

interface PresentableNodeAspect : NodeAspect {
  fun id(node: SyntaxNode): SyntaxNode
  fun presentation(node: SyntaxNode): String
  fun icon(node: SyntaxNode): ThemeKey<String>
  fun name(node: SyntaxNode): String
}

fun interface PresentableNodeAspectProvider {
  fun aspect(node: SyntaxNode?): PresentableNodeAspect?
}

fun ContributionScope.presentableNodeAspectProvider(languageId: LanguageId, provider: PresentableNodeAspectProvider) =
  languageExtension(languageId, provider)

interface SimpleBraceNodeAspect : NodeAspect {
  val isRight: Boolean
  val symbol: String
  val pairedSymbol: String
  val nodeType: Any
  val pairedNodeType: Any
  fun isPairedNode(it: SyntaxNode): Boolean
  fun isNode(it: SyntaxNode): Boolean
  fun shouldSuggestClosing(syntaxNode: SyntaxNode): SuggestClosing
}
