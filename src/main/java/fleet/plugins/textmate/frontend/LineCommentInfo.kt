/*
 * Holds a line comment's token type and the prefix that starts it.
 */
package fleet.plugins.textmate.frontend

data class LineCommentInfo(
  val tokenType: TMElementType.OriginalComment,
  val prefix: String,
)
