package fleet.plugins.textmate.frontend

internal object FirstLineRegexGroup : (String) -> CharSequence {
  private val capturingGroupOpening = Regex("""\\.|\((?!\?)""")

  /**
   * Every capturing "(" becomes non-capturing, so the outer wrap is the only capturing group: "a(b)"
   * becomes "(a(?:b))". Escapes such as "\(" and groups that already start with "(?" stay as they are.
   */
  override fun invoke(regex: String): CharSequence =
    regex.replace(capturingGroupOpening) { if (it.value == "(") "(?:" else it.value }.let { "($it)" }
}
