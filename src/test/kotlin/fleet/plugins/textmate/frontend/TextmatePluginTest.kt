/*
 * Checks, through the shared TestHost session, that opening a Markdown file reports the textmate
 * markdown language and that the store holds a finished-loading entity whose id is textmate.
 */
package fleet.plugins.textmate.frontend

import com.jetbrains.rhizomedb.entities
import fleet.frontend.PluginFinishedLoadingEntity
import fleet.plugins.textmate.frontend.TestHost.open
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class TextmatePluginTest {
  @Test
  fun `the host finishes loading the plug-in, which registers the markdown bundle of the resource loader`() {
    // Only the first line that the session's open command prints is compared.
    assertEquals("language: textmate:text.html.markdown", open("a.md", "# Title\n").first())
    // The lazy session has already been started by the open call above, so the store is searched
    // only after it exists.
    assertTrue(entities<PluginFinishedLoadingEntity>().any { it.id == "textmate" })
  }
}
