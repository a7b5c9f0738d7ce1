/*
 * A serializable value holding a page's final url, its origin URL and a type. A redirect flag is
 * derived from the two URLs when the object is constructed.
 */
package app.steam

import java.io.Serializable

class SteamPageResult(val url: String?, val originUrl: String?, val type: String?) : Serializable {
  /**
   * Computed once in the constructor and stored. Both URLs null gives false, while url "a" with a
   * null originUrl gives true. The flag is left out of equals, but it follows from fields that
   * equals already compares.
   */
  val isRedirected: Boolean = url != originUrl

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is SteamPageResult) return false

    if (url != other.url) return false
    if (originUrl != other.originUrl) return false
    if (type != other.type) return false

    return true
  }

  override fun hashCode(): Int {
    var result = url?.hashCode() ?: 0
    result = 31 * result + (originUrl?.hashCode() ?: 0)
    result = 31 * result + (type?.hashCode() ?: 0)
    return result
  }

  override fun toString(): String {
    return "SteamPageResult(url=$url, originUrl=$originUrl, type=$type)"
  }


}
