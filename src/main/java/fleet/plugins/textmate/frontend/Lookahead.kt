/*
 * A private record of a whitespace count, a lookahead value and an indent.
 */
package fleet.plugins.textmate.frontend

private data class Lookahead(
  val whitespaceCount: Int,
  val lookahead: Int,
  val indent: Int,
)
