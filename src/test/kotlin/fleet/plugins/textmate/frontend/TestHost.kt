package fleet.plugins.textmate.frontend

import example.Session
import fleet.common.settings.fleetPreferencesPathRoot
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.Paths
import kotlin.io.path.ExperimentalPathApi
import kotlin.io.path.copyToRecursively
import kotlin.io.path.createDirectories
import kotlin.io.path.writeText
import org.junit.jupiter.api.Assertions.fail

/**
 * One example session for all tests, as the start runs it: the user home is a new folder, whose
 * bundles folder holds the foo bundle of the test resources.
 */
object TestHost {
  /**
   * Set as user.home when the object is first used, so anything that reads that property
   * afterwards sees this folder.
   */
  val home: Path = Files.createTempDirectory(Path.of("target").toAbsolutePath(), "home").also { System.setProperty("user.home", it.toString()) }
  private val files = Files.createTempDirectory(Path.of("target").toAbsolutePath(), "files")
  /**
   * The foo bundle is installed before the session starts, on the first run.
   */
  private val session by lazy {
    install("foo")
    Session()
  }

  /** Copies a bundle of the test resources into the bundles folder in one move. */
  @OptIn(ExperimentalPathApi::class)
  fun install(bundle: String): Path {
    // Copies into the home folder first, so the bundles folder only ever sees the whole bundle. A
    // second install of the same bundle fails, because the copy or the move target already exists.
    val copy = Paths.get(javaClass.getResource("/bundles/$bundle")!!.toURI()).copyToRecursively(home.resolve(bundle), followLinks = false)
    return Files.move(copy, fleetPreferencesPathRoot().resolve("textmate").createDirectories().resolve(bundle))
  }

  fun run(vararg commands: String): List<String> = commands.flatMap { session.run(it) }

  /**
   * The name may hold subfolders, whose folders are made first.
   */
  fun open(name: String, text: String): List<String> =
    run("open " + files.resolve(name).also { it.parent.createDirectories() }.apply { writeText(text) })

  fun eventually(condition: () -> Boolean) {
    // Tries 100 times, 100 ms apart, about 10 s in all.
    repeat(100) {
      if (condition()) return
      Thread.sleep(100)
    }
    fail<Unit>("the condition did not come true in 10 s")
  }

  fun stderrOf(block: () -> Unit): String {
    val stderr = System.err
    val captured = ByteArrayOutputStream()
    // Output of other threads during the block is captured too. Standard error is restored even if
    // the block throws.
    System.setErr(PrintStream(captured, true))
    try {
      block()
    } finally {
      System.setErr(stderr)
    }
    return captured.toString()
  }
}
