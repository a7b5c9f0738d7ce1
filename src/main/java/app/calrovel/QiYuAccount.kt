/*
 * Pairs a uid with a token as a value type. Equality and hashing both use the two fields, so two
 * instances with the same uid and token are equal and hash the same.
 */
package app.calrovel

class QiYuAccount(val qiYuUid: String, val token: String) {
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is QiYuAccount) return false

    if (qiYuUid != other.qiYuUid) return false
    if (token != other.token) return false

    return true
  }

  override fun hashCode(): Int {
    var result = qiYuUid.hashCode()
    // Uses the usual 31-multiplier combination, in the same field order that equals checks.
    result = 31 * result + token.hashCode()
    return result
  }

  override fun toString(): String {
    return "QiYuAccount(qiYuUid=$qiYuUid, token=$token)"
  }

}
