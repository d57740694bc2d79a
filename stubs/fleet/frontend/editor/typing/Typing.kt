// Stand-in for the host editor's typing handlers.
package fleet.frontend.editor.typing

import fleet.frontend.document.Document
import fleet.frontend.editor.editorconfig.TypingSettings
import fleet.kernel.plugins.ContributionScope

/** Called after [c] is typed; the caret stands just after it. */
interface TypingHandler {
  fun charTyped(document: Document, c: Char, settings: TypingSettings)
}

fun ContributionScope.typingHandlers(vararg handlers: TypingHandler) = handlers.forEach(::register)
