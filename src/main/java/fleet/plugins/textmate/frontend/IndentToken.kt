/*
 * Defines an element type that carries an indent width, applies to any language, and is marked as
 * whitespace-like for commenter code.
 */
package fleet.plugins.textmate.frontend

import fleet.com.intellij.lang.Language
import fleet.com.intellij.psi.tree.IElementType
import fleet.frontend.lang.commenter.WhitespaceLikeTokenType

class IndentToken(val indent: Int) : IElementType("IndentToken", Language.ANY, false), WhitespaceLikeTokenType
