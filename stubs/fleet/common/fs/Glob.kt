// Stand-in for the host editor's glob support.
package fleet.common.fs

/**
 * A regex for a glob: `**` any path, `*` and `?` within one path segment, `{a,b}` alternatives;
 * it adds no capturing group.
 */
fun globToRegex(glob: String): String = buildString {
  var braces = 0
  var i = 0
  while (i < glob.length) {
    val c = glob[i]
    when {
      glob.startsWith("**/", i) -> append("(?:.*/)?").also { i += 2 }
      glob.startsWith("**", i) -> append(".*").also { i++ }
      c == '*' -> append("[^/]*")
      c == '?' -> append("[^/]")
      c == '{' -> append("(?:").also { braces++ }
      c == '}' && braces > 0 -> append(")").also { braces-- }
      c == ',' && braces > 0 -> append("|")
      else -> append(Regex.escape(c.toString()))
    }
    i++
  }
}
