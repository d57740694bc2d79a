/*
 * Checks indentation through TestHost's open and run, which answer with the same lines as the
 * command session: Enter and re-indent results, the deindent after a typed brace, and the
 * indenter's warnings on bad input.
 */
package fleet.plugins.textmate.frontend

import andel.text.Text
import fleet.frontend.editor.editorconfig.EditorConfigs
import fleet.frontend.lang.IndentingMode
import fleet.plugins.textmate.frontend.TestHost.open
import fleet.plugins.textmate.frontend.TestHost.run
import fleet.plugins.textmate.frontend.TestHost.stderrOf
import org.jetbrains.plugins.textmate.language.preferences.IndentationRules
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class IndentTest {
  @Test
  fun `Enter and re-indent follow the language's indentation rules`() {
    // The new line after "if (x) {" gets four spaces, and so does the line after "while (y)".
    // "#raw", the closing brace and "c();" get none.
    open("a.foo", "if (x) {\n    a();\n#raw\n}\nwhile (y)\n    b();\nc();\n")
    assertEquals(
      listOf("indent \"    \"", "indent \"\"", "indent \"\"", "indent \"    \"", "indent \"\""),
      run("enter 1", "reindent 3", "reindent 4", "enter 5", "reindent 7"),
    )
  }

  @Test
  fun `a typed closing brace takes its line back one step`() {
    open("a.foo", "if (x) {\n    a();\n    \n")
    assertEquals(listOf("}"), run("type 3 }"))
  }

  @Test
  fun `the indenter declines a negative offset and a reference indent without the step`() {
    val warnings = stderrOf {
      val indenter = TextMateIndenter(IndentationRules.empty())
      // A negative offset gives an empty indent and a "negative offset" warning, which the check
      // at the end looks for.
      assertEquals("", indenter.doIndent(-1, Text("x"), null, EditorConfigs(), IndentingMode.ADJUST_EXISTING_LINE).indent)
      open("a.foo", "x\nwhile (y)\n  b();\nc();\n")
      assertEquals(listOf("indent \"\""), run("reindent 4"))
    }
    assertTrue("negative offset" in warnings && "line 2 indentation does not contain" in warnings, warnings)
  }
}
