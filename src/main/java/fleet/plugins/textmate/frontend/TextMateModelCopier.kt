/*
 * An initializer that sets a TmHolderEntity's syntax table, per-language comment tokens and
 * preferences registry from the given TextMateModel.
 */
package fleet.plugins.textmate.frontend

internal class TextMateModelCopier(private val textMateModel: TextMateModel) : (TmHolderEntity) -> Unit {
  override fun invoke(entity: TmHolderEntity) {
    entity.syntaxTable = textMateModel.syntaxTable
    entity.commentTokensPerLanguage = textMateModel.commentTokensPerLanguage
    entity.preferencesRegistry = textMateModel.preferencesRegistry
  }
}
