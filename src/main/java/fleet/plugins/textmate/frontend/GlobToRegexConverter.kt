/*
 * A function object that passes glob patterns to globToRegex unchanged.
 */
package fleet.plugins.textmate.frontend

import fleet.common.fs.globToRegex

internal object GlobToRegexConverter : (String) -> CharSequence {
  override fun invoke(pattern: String): CharSequence = globToRegex(pattern)
}
