package fleet.plugins.textmate.frontend

internal object FirstLineRegexGroup : (String) -> CharSequence {
  /**
   * Every "(" becomes non-capturing, so the outer wrap is the only capturing group: "a(b)" becomes
   * "(a(?:b))".
   */
  override fun invoke(regex: String): CharSequence =
    regex.replace("(", "(?:").let { "($it)" }
}
