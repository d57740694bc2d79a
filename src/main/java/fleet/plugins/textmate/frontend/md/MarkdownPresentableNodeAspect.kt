/*
 * Registers a provider for the Markdown TextMate language that chooses a presentation for each
 * syntax node by its exact TextMate scope name. Plain headings and level 1 and 2 setext headings
 * get their aspects. Null nodes, nodes whose type is not a TMElementType and every other scope get
 * null.
 */
package fleet.plugins.textmate.frontend.md

import fleet.api.workspace.document.LanguageId
import fleet.frontend.lang.presentableNodeAspectProvider
import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.kernel.plugins.ContributionScope
import fleet.plugins.textmate.frontend.TMElementType

fun ContributionScope.mdFilesTree() {
    val languageId = LanguageId("textmate:text.html.markdown")

    presentableNodeAspectProvider(languageId) { node: SyntaxNode? ->
        val tmElement = node?.type as? TMElementType ?: return@presentableNodeAspectProvider null
        when (tmElement.scope.scopeName) {
            "markup.heading.markdown" -> MarkdownHeadingPresentableNodeAspect
            "markup.heading.setext.1.markdown", "markup.heading.setext.2.markdown" -> MarkdownHeadingSetExPresentableNodeAspect
            else -> null
        }
    }

}
