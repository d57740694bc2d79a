// Stand-in for the host editor's closing suggestions.
package noria.model.components.editor

sealed interface SuggestClosing {
  class Visible(val symbol: String, val closing: String) : SuggestClosing
}
