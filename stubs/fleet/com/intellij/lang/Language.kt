// Stand-in for the host editor's language type.
package fleet.com.intellij.lang

open class Language(val id: String) {
  companion object {
    val ANY = Language("")
  }
}
