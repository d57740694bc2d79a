// Stand-in for the host editor's indent step.
package fleet.frontend.lang.indent

import fleet.api.FileAddress
import fleet.frontend.editor.editorconfig.EditorConfigs
import fleet.frontend.editor.editorconfig.indentSize

fun makeIndent(editorConfigs: EditorConfigs, path: FileAddress?): String = " ".repeat(indentSize(editorConfigs, path))
