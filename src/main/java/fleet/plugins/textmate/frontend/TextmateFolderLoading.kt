package fleet.plugins.textmate.frontend

import com.jetbrains.rhizomedb.entities
import fleet.api.ProtocolPath
import fleet.frontend.Host
import fleet.kernel.change
import fleet.kernel.plugins.PluginScope
import java.io.InputStream
import java.nio.file.Files
import java.nio.file.Path
import kotlin.io.path.isDirectory
import kotlin.io.path.isRegularFile
import kotlin.io.path.listDirectoryEntries
import kotlin.io.path.name
import kotlinx.coroutines.flow.FlowCollector
import org.jetbrains.plugins.textmate.language.syntax.lexer.TextMateScope

/**
 * Each resource loader extension as its bundle name and its loader.
 */
internal fun tmResourceLoaderEps(): List<Pair<String, (String) -> InputStream?>> =
  entities<ResourceLoaderEntity>().map { it.bundleName to it.resourceLoader }

/**
 * The bundle folders in [folder], one a bundle; the folder is made where it is missing.
 */
internal fun loadTextmateBundles(folder: Path): List<Path> {
  Files.createDirectories(folder)
  // Only folders count, sorted so that the order does not depend on the file system.
  return folder.listDirectoryEntries().filter { it.isDirectory() }.sorted()
}

internal fun tmFolderLoader(host: Host, folder: ProtocolPath): List<Path> = loadTextmateBundles(Path.of(folder.joinToString()))

/**
 * Makes the folder, so that it can be watched, and gives its first bundle list.
 */
internal suspend fun FlowCollector<List<Path>>.watchTmFolder(host: Host, folder: ProtocolPath) = emit(tmFolderLoader(host, folder))

/**
 * Reads the bundles of the resource loaders and bundle folders that it is given into a model, makes it
 * the actual one and registers its languages in a change.
 */
internal fun PluginScope.textmateFolderCollector(nameWithExtensionPattern: Regex, fullNamePattern: Regex) = FlowCollector<List<Any>> { loaders ->
  val (resourceLoaders, folders) = pairLoadersWithDirs(loaders.filterIsInstance<Pair<String, (String) -> InputStream?>>(), loaders.filterIsInstance<Path>())
  // A bundle folder loads like a resource loader: named after the folder, with any path that is
  // not a regular file giving null.
  val model = readTextMateModel(resourceLoaders + folders.map { folder ->
    folder.name to { path: String -> folder.resolve(path).takeIf { it.isRegularFile() }?.let { Files.newInputStream(it) } }
  })
  // Every language's comment node types, in one set.
  val commentNodeTypes = model.commentTokensPerLanguage.values.flatMap { listOfNotNull(it.line?.tokenType, it.block?.tokenType) }.toSet()
  val topLevelPreferences = model.scopeToFileNameMatchers.keys.associateWith { model.preferencesRegistry.getPreferences(TextMateScope(it, null)) }
  TextMateModel.actual = model
  change(TextmateContribution(this@textmateFolderCollector, commentNodeTypes, model, topLevelPreferences, nameWithExtensionPattern, fullNamePattern))
}
