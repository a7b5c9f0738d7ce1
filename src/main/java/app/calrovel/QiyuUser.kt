/*
 * Holds a user's profile and a suspend function that fetches the matching account. It builds a
 * lazily computed JSON array string from the profile fields. qiYuUid and token are mutable and
 * start null. equals, hashCode and toString ignore both of them, so setting them changes neither
 * equality nor hashing.
 */
package app.calrovel

import org.json.JSONArray

class QiyuUser(val buffUid: String, val qiYuAccountRetriever: suspend () -> Result<QiYuAccount?>, val name: String, val avatar: String?, val mobile: String?) {
  var qiYuUid: String? = null

  var token: String? = null

  /**
   * Reading this property triggers the lazy build on first access only; later reads return the
   * cached string.
   */
  val crmParamsJson: String
    get() = crmParams.value

  /**
   * The array lists, in order, one {key, value} object for real_name, one for avatar, and then a
   * {type: "crm_param", key: "mobile", value} object. A null mobile is written as an empty string.
   */
  private val crmParams = lazy {
    (mapOf("real_name" to name, "avatar" to avatar)
      .map { mapOf(
        "key" to it.key,
        "value" to it.value
      ) }
            +
      mapOf(
        "type" to "crm_param",
        "key" to "mobile",
        "value" to (mobile ?: "")
      ))
      .let(::JSONArray)
      .toString()
  }

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is QiyuUser) return false

    if (buffUid != other.buffUid) return false
    // The function is compared by reference. Two users with identical fields but separately
    // created retriever lambdas are therefore not equal.
    if (qiYuAccountRetriever != other.qiYuAccountRetriever) return false
    if (name != other.name) return false
    if (avatar != other.avatar) return false
    if (mobile != other.mobile) return false

    return true
  }

  override fun hashCode(): Int {
    var result = buffUid.hashCode()
    result = 31 * result + qiYuAccountRetriever.hashCode()
    result = 31 * result + name.hashCode()
    result = 31 * result + (avatar?.hashCode() ?: 0)
    result = 31 * result + (mobile?.hashCode() ?: 0)
    return result
  }

  override fun toString(): String {
    return "QiyuUser(buffUid=$buffUid, name=$name, avatar=$avatar, mobile=$mobile)"
  }
}
