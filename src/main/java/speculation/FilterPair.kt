/*
 * A filter key and value compared by content, so equal filters match in sets and maps. pair makes
 * a new NameValuePair for a request on each read.
 */
package speculation

import http.NameValuePair

class FilterPair(val key: String, val value: String) {

  val pair: NameValuePair
    get() = NameValuePair(key, value)

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is FilterPair) return false

    if (key != other.key) return false
    if (value != other.value) return false

    return true
  }

  override fun hashCode(): Int {
    var result = key.hashCode()
    result = 31 * result + value.hashCode()
    return result
  }

  override fun toString(): String {
    return "Filter(key=$key, value=$value)"
  }
}
