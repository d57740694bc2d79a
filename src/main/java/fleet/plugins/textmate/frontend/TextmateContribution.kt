/*
 * Registers TextMate-based language support inside a plugin contribution. It stores a copy of the
 * TextMate model in a holder entity and adds comment node aspects. It then goes through each
 * scope's file-name matcher entries, deriving a media type and a language id for each one and
 * registering file matchers, quote handlers, commenters, indentation rules, snippets and brace
 * matchers for it. Glob patterns that can't be turned into plain name matchers are collected into
 * one shared pattern-based matcher, and first-line patterns are combined into a single regex for a
 * document language detector. Creating PluginFinishedLoadingEntity is the last step of the
 * contribution.
 */
package fleet.plugins.textmate.frontend

import com.jetbrains.rhizomedb.ChangeScope
import com.jetbrains.rhizomedb.singletonOrNull
import fleet.api.workspace.document.MediaType
import fleet.ast.CommentNodeAspect
import fleet.ast.NodeAspect
import fleet.ast.NodeAspectId
import fleet.common.language.FileNameMatcher
import fleet.common.language.PatternBasedFileNameMatcherEntity
import fleet.common.language.getDefinitions
import fleet.frontend.PluginFinishedLoadingEntity
import fleet.frontend.document.languageDetector
import fleet.frontend.lang.NodeAspectKey
import fleet.frontend.lang.nodeAspects
import fleet.frontend.language.DetectedLanguage
import fleet.frontend.language.registerMediaType
import fleet.kernel.newShared
import fleet.kernel.plugins.PluginScope
import org.jetbrains.plugins.textmate.Constants
import org.jetbrains.plugins.textmate.bundles.TextMateFileNameMatcher
import org.jetbrains.plugins.textmate.language.preferences.Preferences
import org.jetbrains.plugins.textmate.language.syntax.SyntaxNodeDescriptor
import org.jetbrains.plugins.textmate.language.syntax.lexer.TextMateScope

/**
 * Implemented as a function over a ChangeScope, so invoking it runs every registration inside one
 * pluginScope.contribute block.
 */
internal class TextmateContribution(
    private val pluginScope: PluginScope,
    private val commentNodeTypes: Set<Any>,
    private val textMateModel: TextMateModel,
    private val topLevelPreferences: Map<CharSequence, List<Preferences>>,
    private val nameWithExtensionPattern: Regex,
    private val fullNamePattern: Regex,
) : (ChangeScope) -> Unit {
    override fun invoke(changeScope: ChangeScope) {
        pluginScope.contribute(changeScope) {
            // If a holder entity already exists, a fresh copier is applied to it. Otherwise the
            // entity is created, so a repeat invocation updates the holder instead of adding a
            // second one.
            singletonOrNull(TmHolderEntity::class)?.apply(TextMateModelCopier(textMateModel))
                ?: new(TmHolderEntity::class, TextMateModelCopier(textMateModel))

            // Each comment node type gets its own NodeAspectKey pairing CommentNodeAspect with
            // that type. The unchecked cast only widens the aspect id to the generic NodeAspect
            // parameter.
            commentNodeTypes.forEach { nodeType ->
                @Suppress("UNCHECKED_CAST")
                val commentAspect = NodeAspectKey(CommentNodeAspect as NodeAspectId<NodeAspect>, nodeType)
                nodeAspects(NodeAspectRegistration(commentAspect))
            }

            // Both maps are keyed by media type, so when a later entry produces the same media
            // type, it replaces the earlier entry's patterns.
            val mediaTypesWithComplexPatterns = mutableMapOf<MediaType, Set<String>>()
            val mediaTypesWithFirstLine = mutableMapOf<MediaType, String>()

            for ((scopeName, tmFileNameMatchers) in textMateModel.scopeToFileNameMatchers) {
                val syntaxDescriptor = textMateModel.syntaxTable.getSyntax(scopeName)

                tmFileNameMatchers.forEach { entry ->
                    val mediaTypeName = textMateModel.scopeToMediaType(scopeName, entry)
                    // The display name is chosen in this order: the entry's override name, then
                    // the media type name, then the grammar's NAME attribute, and finally the raw
                    // scope name.
                    val presentableLanguageName =
                        (entry.overrideName ?: mediaTypeName ?: syntaxDescriptor.getStringAttribute(Constants.StringKey.NAME) ?: scopeName).toString()

                    val nameLower = presentableLanguageName.lowercase()
                    // A known media type name wins. A scope on the ignore list with no media type
                    // name gets null and is skipped. Otherwise the lowercased display name is
                    // used, so "Python" becomes text/python.
                    val mediaType = when {
                        mediaTypeName != null -> MediaType("text", mediaTypeName)
                        scopeName in TextMateModel.scopesToIgnore -> null
                        else -> MediaType("text", nameLower)
                    }

                    // EMPTY_NODE means the syntax table has no grammar for this scope, so nothing
                    // is registered for it.
                    if (mediaType != null && syntaxDescriptor != SyntaxNodeDescriptor.EMPTY_NODE) {
                        // When a scope has several matcher entries, ':' plus the media type
                        // presentation is appended to the language id so that each entry's
                        // language id is distinct. A scope with a single entry keeps its bare
                        // scope name.
                        val languageNameSuffix = if (tmFileNameMatchers.size > 1) {
                            ":${mediaType.presentation()}"
                        } else {
                            ""
                        }
                        val languageId = "$scopeName$languageNameSuffix".asLanguage()
                        val detectedLanguage = DetectedLanguage(mediaType, languageId)

                        // patterns that can't be reduced to a plain file name end up in a shared regex matcher
                        val complexPatterns = mutableSetOf<String>()
                        val fileNameMatchers = entry.fileNameMatchers.mapNotNull { matcher ->
                            when (matcher) {
                                is TextMateFileNameMatcher.Pattern -> {
                                    // The first capture group of nameWithExtensionPattern becomes
                                    // a name-without-extension matcher. Failing that, a pattern
                                    // that wholly matches fullNamePattern becomes an exact-name
                                    // matcher. Anything else is kept for the regex matcher and
                                    // dropped from this list by mapNotNull.
                                    nameWithExtensionPattern.matchEntire(matcher.pattern)?.groupValues?.get(1)
                                        ?.let {
                                            FileNameMatcher.NameWithoutExtension(it)
                                        } ?: fullNamePattern.matchEntire(matcher.pattern)?.value
                                        ?.let { FileNameMatcher.Name(it) }
                                        ?: run {
                                            complexPatterns.add(matcher.pattern)
                                            null
                                        }
                                }

                                is TextMateFileNameMatcher.Name -> FileNameMatcher.Name(matcher.fileName)
                                is TextMateFileNameMatcher.Extension -> FileNameMatcher.Extension(matcher.extension)
                            }
                        }
                        if (complexPatterns.isNotEmpty()) {
                            mediaTypesWithComplexPatterns[mediaType] = complexPatterns
                        }
                        // Only one first-line pattern is kept per media type, and a later entry
                        // overwrites an earlier one.
                        entry.firstLinePattern?.let { pattern -> mediaTypesWithFirstLine[mediaType] = pattern }

                        // Stripping the prefixes turns "source.python" into "python".
                        // settingsOrder counts dots, so "source.python" gives 1 and
                        // "text.html.basic" gives 2.
                        val settingsContextName: String = scopeName.toString()
                            .removePrefix("source.")
                            .removePrefix("text.")
                        registerMediaType(
                            fileNameMatchers = fileNameMatchers.toTypedArray(),
                            mediaType = detectedLanguage.mediaType,
                            languageId = detectedLanguage.languageId,
                            presentableLanguageName = TextMateModel.presentableLanguageName(presentableLanguageName),
                            settingsContextName = settingsContextName,
                            settingsOrder = scopeName.count { it == '.' }
                        )

                        // The scope is built from the grammar's own scope name with no parent and
                        // is used for snippet lookup.
                        val scope = TextMateScope(syntaxDescriptor.scopeName, null)

                        createAndRegisterQuoteHandler(textMateModel, detectedLanguage.languageId)

                        // A commenter is registered only if the model has comment tokens for this
                        // scope and tmCommenter returns a non-null result for them.
                        textMateModel.commentTokensPerLanguage[scopeName]?.let { tokens ->
                            tmCommenter(tokens)?.let {
                                registerCommenter(it, detectedLanguage.languageId)
                            }
                        }

                        // Scopes without top-level preferences still get indentation rules and a
                        // brace matcher, built from an empty list.
                        registerIndentationRules(
                            topLevelPreferences[scopeName] ?: emptyList(),
                            detectedLanguage.languageId
                        )

                        registerSnippets(
                            languageId = detectedLanguage.languageId,
                            scope = scope,
                            snippetsRegistry = textMateModel.snippetsRegistry,
                        )
                        registerBraceMatcher(
                            topLevelPreferences[scopeName] ?: emptyList(),
                            presentableLanguageName,
                            detectedLanguage.languageId
                        )
                    } else {
                        // Ignored scopes are skipped silently. Any other scope lacking a media
                        // type or grammar is logged as a warning.
                        if (scopeName !in TextMateModel.scopesToIgnore) {
                            logger.warn { "IJ has a TM bundle $scopeName, but Fleet doesn't have that bundle in scope to media type mappings." }
                        }
                    }
                }
            }

            // Each media type's globs become one parenthesised alternation, so globs a and b give
            // "(A|B)", each converted by GlobToRegexConverter. unzip keeps every pattern at the
            // same index as its media type.
            val (patterns, mediaTypes) = mediaTypesWithComplexPatterns.map { (mediaType, patterns) ->
                "(${patterns.joinToString("|") { pattern -> GlobToRegexConverter(pattern) }})" to
                    mediaType
            }.unzip()
            newShared(PatternBasedFileNameMatcherEntity::class, PatternMatcherInit(patterns, mediaTypes))

            // The first-line patterns are joined in the map's value order, which matches the key
            // order read by the detector below.
            val compiledFirstLinePatterns = Regex(mediaTypesWithFirstLine.values.joinToString("|") { pattern ->
                FirstLineRegexGroup(pattern)
            })
            languageDetector(priority = 10000) { document ->
                val text = document.text
                // An empty document has no first line, so the detector returns null.
                if (text.linesCount() > 0L) {
                    val firstLineText = text.line(0).asCharSequence()
                    val mediaTypes = mediaTypesWithFirstLine.keys.toList()
                    // The first-line regex is the alternation of every pattern in map order, so
                    // the first non-empty group is taken to pick the media type by the same key
                    // order; this relies on each pattern contributing exactly one capturing group
                    // via FirstLineRegexGroup.
                    val groups = compiledFirstLinePatterns.matchEntire(firstLineText)?.groupValues?.drop(1)
                    // A failed match gives null groups, and no non-empty group gives -1. In both
                    // cases index is -1, getOrNull returns null and no language is detected.
                    val index = groups?.indexOfFirst { it.isNotEmpty() } ?: -1
                    // Definitions are looked up by the syntax media type, and only the first
                    // mapped DetectedLanguage is returned.
                    mediaTypes.getOrNull(index)?.let { mediaType ->
                        getDefinitions(mediaType.syntaxMediaType)
                            .map(DetectedLanguageMapper(mediaType))
                            .firstOrNull()
                    }
                } else {
                    null
                }
            }

            // Creating this entity at the end places it after all the registrations above within
            // the same contribution.
            new(PluginFinishedLoadingEntity::class, PluginFinishedInit)
        }
    }
}
