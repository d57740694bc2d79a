/*
 * Pairs optional line and block comment settings and reports whether either one is present.
 */
package fleet.plugins.textmate.frontend

data class CommentInformation(val line: LineCommentInfo?, val block: BlockCommentInfo?) {
  /**
   * Returns false only when both styles are null.
   */
  fun canCreateCommenter(): Boolean {
    return line != null || block != null
  }
}
