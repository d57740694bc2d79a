package fleet.plugins.textmate.frontend

import fleet.api.workspace.document.LanguageId
import fleet.plugins.textmate.frontend.TestHost.open
import fleet.plugins.textmate.frontend.TestHost.run
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Test

/**
 * Checks the tree that the grammar's scope spans give a document, its comment and indent nodes,
 * the language filter for ids that have no grammar, and the structure items of a markdown file.
 */
class SyntaxTest {
  @Test
  fun `a document's tree nests its grammar's scope spans, with comment and indent nodes`() {
    assertEquals(
      listOf(
        "language: textmate:source.foo",
        """source.foo "f(@a, "\\"")\n  /* c */\n"""",
        """  entity.name.function.foo "f"""",
        """  source.foo "("""",
        """  variable.other.foo "@a"""",
        """  source.foo ", """",
        """  string.quoted.double.foo ""\\"""""",
        """    punctuation.definition.string.begin.foo """""",
        """    constant.character.escape.foo "\\""""",
        """    string.quoted.double.foo """""",
        """  source.foo ")\n"""",
        """  TextMateIndentBlock "  " [whitespace]""",
        """    IndentToken "  """",
        """  comment.block "/* c */" [comment]""",
        """  source.foo "\n"""",
      ),
      open("t.foo", "f(@a, \"\\\"\")\n  /* c */\n"),
    )
  }

  @Test
  fun `a file of no TextMate language gets no tree`() {
    assertEquals(listOf("language: none"), open("a.txt", "x\n"))
    // The filter rejects a non-TextMate id and also a TextMate id whose scope has no grammar
    // loaded.
    assertFalse(TextmateLanguageFilter(null, LanguageId("kotlin")))
    assertFalse(TextmateLanguageFilter(null, "source.none".asLanguage()))
  }

  @Test
  fun `the structure of a markdown file lists its headings`() {
    open("a.md", "# Title\n## Intro ##\ntext\nOther\n=====\n")
    // An ATX heading with closing hashes and a setext heading underlined with "=" both count as
    // headings, and each is listed by its bare title.
    assertEquals(listOf("- Title", "- Intro", "- Other"), run("structure"))
  }
}
