/*
 * Wires TextMate support into the editor when the plugin loads. Loading registers the markdown
 * file tree, a worker that loads TextMate folders, a deindenting typing handler, comment node
 * aspects, a document syntax provider and folder actions. The syntax provider maps a language id
 * to a TextMate scope and looks that scope's grammar up in the current TextMateModel. It builds a
 * syntax entity only when both the model and a non-empty grammar exist.
 */
package fleet.plugins.textmate.frontend

import fleet.frontend.actions.actions
import fleet.frontend.editor.typing.typingHandlers
import fleet.frontend.lang.DocumentSyntaxEntity
import fleet.frontend.lang.DocumentSyntaxProvider
import fleet.frontend.lang.documentSyntaxProvider
import fleet.frontend.lang.nodeAspects
import fleet.kernel.plugins.ContributionScope
import fleet.kernel.plugins.Plugin
import fleet.kernel.plugins.PluginScope
import fleet.kernel.plugins.worker
import fleet.plugins.textmate.frontend.md.mdFilesTree
import org.jetbrains.plugins.textmate.language.TextMateLanguageDescriptor
import org.jetbrains.plugins.textmate.language.preferences.IndentationRules
import org.jetbrains.plugins.textmate.language.syntax.SyntaxNodeDescriptor
import org.jetbrains.plugins.textmate.language.syntax.lexer.TextMateScope

class TextmatePlugin : Plugin<Unit> {
  override fun ContributionScope.load(pluginScope: PluginScope) {
    mdFilesTree()
    
    // TextMate folders are loaded inside a named worker instead of inline in load.
    worker("registering textmate languages") {
      pluginScope.loadTextmateFolders()
    }

    typingHandlers(TextMateDeindentingTypingHandler)

    nodeAspects {
      lang.Lc3.comment.register(CommentNodeAspectFactory::invoke)
      lang.Toml.comment.register(CommentNodeAspectFactory::invoke)
      lang.Mamda.comment.register(CommentNodeAspectFactory::invoke)
    }
    nodeAspects(TextmateNodeAspectsRegistration)

    documentSyntaxProvider(100, DocumentSyntaxProvider.Extension(
      TextmateLanguageFilter,
      { changeScope, document, languageId ->
        val entity: DocumentSyntaxEntity? = textMateScope(languageId)?.let { scopeName ->
          val textMateModel = TextMateModel.actualModel()
          val languageDescriptor = textMateModel?.syntaxTable?.getSyntax(scopeName)
          // A missing model, a missing grammar or the EMPTY_NODE placeholder each make this branch
          // yield null, so the document gets no TextMate entity.
          if (textMateModel != null && languageDescriptor != null && languageDescriptor != SyntaxNodeDescriptor.EMPTY_NODE) {
            val preferences = textMateModel.preferencesRegistry.getPreferences(TextMateScope(scopeName, null))
            // merges the indentation rules of every preference matching the scope
            val indentationRules = preferences.fold(IndentationRules.empty()) { rules, preference ->
              rules.updateWith(preference.indentationRules)
            }
            // Keeps only the line and block comment token types that are present for this scope; a
            // scope with no comment info gets an empty list.
            val commentTokens = textMateModel.commentTokensPerLanguage[scopeName]?.let { commentInfo ->
              listOfNotNull(commentInfo.line?.tokenType, commentInfo.block?.tokenType)
            } ?: emptyList()
            createTMComponentEntity(changeScope, document, indentationRules,
                                    TextMateLanguageDescriptor(scopeName, languageDescriptor), commentTokens,
                                    pluginScope)
          }
          else {
            null
          }
        }
        // Wrapping the nullable entity means an unsupported language gives an empty list rather
        // than null.
        listOfNotNull(entity)
      }
    ))

    actions {
      TextmateFolderActionRegistration(this)
    }
  }

  companion object : Plugin.Key<Unit>

  override val key: Plugin.Key<Unit> = Companion
}
