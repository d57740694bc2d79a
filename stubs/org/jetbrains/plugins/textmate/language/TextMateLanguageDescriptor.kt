// Replaces the TextMate library: a grammar's scope and its root rule.
package org.jetbrains.plugins.textmate.language

import org.jetbrains.plugins.textmate.language.syntax.SyntaxNodeDescriptor

class TextMateLanguageDescriptor(val scopeName: CharSequence, val rootSyntaxNode: SyntaxNodeDescriptor)
