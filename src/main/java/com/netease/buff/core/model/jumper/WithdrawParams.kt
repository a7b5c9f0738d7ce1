package com.netease.buff.core.model.jumper

import com.squareup.moshi.Types
import ui.dialog.FormEncoder

/**
 * Params of the withdraw page: the coupon ([couponId], params field `coupon_id`) to use on it.
 */
data class WithdrawParams(val couponId: String?) {

    companion object {
        private val FIELDS_TYPE = Types.newParameterizedType(Map::class.java, String::class.java, Any::class.java)

        /**
         * [entry] with `coupon_id` set to [couponId] in its params, when it opens the withdraw page;
         * any other entry, or a null [couponId], comes back unchanged.
         */
        fun toEntry(entry: Entry, couponId: String?): Entry {
            if (entry.type != Entry.Type.WITHDRAW.value || couponId == null) return entry
            @Suppress("UNCHECKED_CAST")
            val fields = entry.params.takeIf { it.isNotBlank() }
                ?.let { runCatching { FormEncoder.fromJson(it, FIELDS_TYPE) as? Map<String, Any?> }.getOrNull() }
                .orEmpty()
            return entry.copy(params = FormEncoder.toJson(fields + ("coupon_id" to couponId)))
        }

        /** Same as [toEntry]. */
        fun withCouponId(entry: Entry, couponId: String?): Entry = toEntry(entry, couponId)
    }
}
