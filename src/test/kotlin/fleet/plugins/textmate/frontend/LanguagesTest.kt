/*
 * Checks what the loaded bundles register per language through TestHost. It covers detection by
 * extension, file name, glob pattern and first line; the loading and dropping of a bundle copied
 * into the bundles folder; the commenter toggle; closing brackets and quotes; snippets; and the
 * action that opens the bundles folder.
 */
package fleet.plugins.textmate.frontend

import fleet.plugins.textmate.frontend.TestHost.eventually
import fleet.plugins.textmate.frontend.TestHost.home
import fleet.plugins.textmate.frontend.TestHost.install
import fleet.plugins.textmate.frontend.TestHost.open
import fleet.plugins.textmate.frontend.TestHost.run
import fleet.plugins.textmate.frontend.TestHost.stderrOf
import kotlin.io.path.ExperimentalPathApi
import kotlin.io.path.deleteRecursively
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class LanguagesTest {
  @Test
  fun `a language is detected by extension, file name, glob pattern and first line`() {
    val foo = "language: textmate:source.foo"
    assertEquals(foo, open("a.foo", "x\n").first())
    assertEquals(foo, open("Foofile", "x\n").first())
    assertEquals(foo, open("conf.d/a.conf", "x\n").first())
    assertEquals(foo, open("script", "#!/usr/bin/env foo\nx\n").first())
    assertEquals(foo, open("script.ml", "(* foo *)\nx\n").first())
    // An empty file with no extension matches nothing and gets only the language line.
    assertEquals(listOf("language: none"), open("empty", ""))
  }

  @OptIn(ExperimentalPathApi::class)
  @Test
  fun `a bundle loads when it is copied into the bundles folder and is dropped when removed`() {
    val warnings = stderrOf {
      val bar = install("bar")
      eventually { open("a.bar", "").first() == "language: textmate:source.bar" }
      assertEquals("language: none", open("a.gone", "x").first())
      bar.deleteRecursively()
      eventually { open("a.bar", "").first() == "language: none" }
    }
    // a.gone gets no language, and the captured warnings must mention the bundle source.gone.
    assertTrue("bundle source.gone, but" in warnings, warnings)
  }

  @Test
  fun `the commenter toggles a line comment, and a language without comment settings has none`() {
    open("a.foo", "  x\n")
    // "  x" keeps its indent and becomes "  // x". The second toggle strips the prefix and the
    // space, restoring "  x".
    assertEquals(listOf("  // x", "  x"), run("comment 1", "comment 1"))
    open("a.md", "x\n")
    // The markdown bundle gives no comment settings, so no commenter is registered.
    assertEquals(listOf("error: no commenter"), run("comment 1"))
  }

  @Test
  fun `a typed bracket gets its closing bracket and a typed quote its closing quote`() {
    open("a.foo", "f\n")
    // "(" gets ")" from the brace aspect. The quote is then typed at the line's end, after ")",
    // and the quote handler adds its partner.
    assertEquals(listOf("f()", "f()\"\""), run("type 1 (", "type 1 \""))
  }

  @Test
  fun `the language's snippets are registered`() {
    open("a.foo", "")
    // The session escapes the body, so its line breaks and tab show as \n and \t.
    assertEquals(listOf("if: if (\$1) {\\n\\t\$0\\n}"), run("snippets"))
  }

  @Test
  fun `the action opens the user's bundles folder`() {
    assertEquals(listOf("opened ${home.resolve(".fleet/textmate")}"), run("action show-textmate-folder"))
  }
}
