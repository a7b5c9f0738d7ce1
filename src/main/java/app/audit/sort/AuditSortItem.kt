/*
 * Describes one audit sort option as a string resource id, a type code and an optional extra code.
 * Two items are equal only when all three fields match, and hashCode mixes the same three fields.
 * The companion holds three ready-made options.
 */
package app.audit.sort

import androidx.annotation.StringRes

class AuditSortItem(
    @StringRes val resId: Int,
    val auditType: String,
    val auditExtra: String = ""
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is AuditSortItem) {
            return false
        }
        if (resId != other.resId) {
            return false
        }
        if (auditType != other.auditType) {
            return false
        }
        if (auditExtra != other.auditExtra) {
            return false
        }
        return true
    }

    override fun hashCode(): Int {
        var result: Int = resId
        // Folds each field in with the usual multiply-by-31 step, using the same fields equals
        // compares, so equal items always hash alike.
        result = 31 * result + auditType.hashCode()
        result = 31 * result + auditExtra.hashCode()
        return result
    }

    override fun toString(): String {
        return "AuditSortItem(resId=$resId, auditType=$auditType, auditExtra=$auditExtra)"
    }

    companion object {
        val DEFAULT = AuditSortItem(com.netease.buff.R.string.audit_sort_default_buy, "3")
        /**
         * This option and the next share type "4" and differ only in resource and auditExtra, so
         * equals tells them apart by those fields.
         */
        val TYPE_FOUR_FIRST = AuditSortItem(com.netease.buff.R.string.audit_sort_default_goods, "4", "1")
        val TYPE_FOUR_SECOND = AuditSortItem(com.netease.buff.R.string.audit_sort_default_price, "4", "2")
    }
}
