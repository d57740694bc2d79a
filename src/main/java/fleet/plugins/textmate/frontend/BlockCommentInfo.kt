/*
 * Holds a block comment's token type, with the prefix that opens the comment and the suffix that
 * closes it.
 */
package fleet.plugins.textmate.frontend

data class BlockCommentInfo(
  val tokenType: TMElementType.OriginalComment,
  val prefix: String,
  val suffix: String,
)
