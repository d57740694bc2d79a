// Stand-in for the host editor's editor config: indents of 4 spaces unless set.
package fleet.frontend.editor.editorconfig

import fleet.api.FileAddress

class EditorConfigs(val indentSize: Int = 4)

class TypingSettings(val editorConfigs: EditorConfigs)

fun indentSize(editorConfigs: EditorConfigs, path: FileAddress?): Int = editorConfigs.indentSize
