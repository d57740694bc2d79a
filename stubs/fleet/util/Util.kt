// Stand-in for the host editor's utilities.
package fleet.util

/** The elements while [predicate] holds, and the first one for which it does not. */
fun <T> Sequence<T>.takeWhileInclusive(predicate: (T) -> Boolean): Sequence<T> = sequence {
  for (element in this@takeWhileInclusive) {
    yield(element)
    if (!predicate(element)) break
  }
}
