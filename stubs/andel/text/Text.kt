// Stand-in for the host editor's text model.
package andel.text

class Text(private val string: String) {
  /** Where each line starts; an empty text has no lines. */
  internal val lineStarts: List<Int> =
    if (string.isEmpty()) emptyList() else listOf(0) + string.indices.filter { string[it] == '\n' }.map { it + 1 }

  fun linesCount(): Long = lineStarts.size.toLong()

  fun line(lineNumber: Long) = TextLine(lines(false)[lineNumber].toString())

  fun lines(withSeparators: Boolean) = TextLines(string, lineStarts, withSeparators)

  override fun toString() = string
}

@JvmInline
value class TextLine(private val chars: String) {
  fun asCharSequence(): CharSequence = chars
}

class TextLines internal constructor(private val string: String, private val starts: List<Int>, private val withSeparators: Boolean) {
  fun offsetToLineNumber(offset: Long): Long = (starts.indexOfLast { it <= offset }).coerceAtLeast(0).toLong()

  operator fun get(lineNumber: Long): CharSequence {
    val start = starts[lineNumber.toInt()]
    val end = starts.getOrElse(lineNumber.toInt() + 1) { string.length }
    return string.substring(start, if (withSeparators || end == start || string[end - 1] != '\n') end else end - 1)
  }
}
