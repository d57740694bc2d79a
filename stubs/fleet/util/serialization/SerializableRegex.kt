// Stand-in for the host editor's serializable regex.
package fleet.util.serialization

class SerializableRegex(pattern: String, option: RegexOption) {
  val regex = Regex(pattern, option)
}
