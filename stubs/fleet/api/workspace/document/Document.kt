// Stand-in for the host editor's document types.
package fleet.api.workspace.document

data class LanguageId(val id: String)

data class MediaType(val type: String, val subtype: String) {
  /** The media type whose language definitions give a document's syntax. */
  val syntaxMediaType: MediaType get() = this

  fun presentation(): String = "$type/$subtype"
}
