/*
 * Holds the seller's store status parsed from JSON and keeps the latest accepted copy in a shared
 * companion cache. isValid checks store_state and, when auto_offline is true, the hour and minute
 * ranges. A passing check stores the object through update and pushes the open flag to Account.
 * renameSeller edits only that cached copy.
 */
package com.netease.buff.userCenter.model

import com.netease.buff.core.model.config.PromptTextConfig
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import cw.Validator
import qe.AppSession.Account
import ue.UniqueIdentifiable
import common.TimeUtils
import sv.ValueProvider

@JsonClass(generateAdapter = true)
data class StoreStatus(
        @Json(name = "auto_offline")
        val autoOffline: Boolean? = null,
        @Json(name = "auto_offline_hour")
        private val autoOfflineHour: Int? = null,
        @Json(name = "auto_offline_minute")
        private val autoOfflineMinute: Int? = null,
        @Json(name = "has_set_store_name")
        val hasSetStoreName: Boolean = false,
        @Json(name = "seller_info")
        val sellerInfo: SellerInfo,
        @Json(name = "store_state")
        val storeState: String,
        @Json(name = "alipay_zft_account_required_confirm_entry")
        val alipayZftConfirmEntry: PromptTextConfig? = null,
) : UniqueIdentifiable {

    /**
     * isValid accepts only these two store_state strings, and only "0" sets Account's store-open
     * flag to true.
     */
    enum class OnlineState(override val value: String) : ValueProvider {
        ONLINE("0"),
        OFFLINE("1")
    }

    @JsonClass(generateAdapter = true)
    data class SellerInfo(
            @Json(name = "nickname")
            val nickname: String
    )

    /**
     * The hour is returned unchecked: it may be null or outside 0..23 when autoOffline is not
     * true, since ranges are only checked in that case.
     */
    fun getAutoOfflineHourRaw() = autoOfflineHour

    fun getAutoOfflineMinuteRaw() = autoOfflineMinute

    companion object {
        /**
         * Holds the last status passed to update; null clears it, and only the companion can set
         * it.
         */
        var current: StoreStatus? = null
            private set

        fun update(value: StoreStatus?) {
            current = value
            // Account's offline time changes only when both fields are present, e.g. hour 22 and
            // minute 30 go to TimeUtils.toOfflineTime(22, 30); otherwise the earlier time is kept.
            if (value?.autoOfflineHour != null && value.autoOfflineMinute != null) {
                Account.setAutoOfflineTime(TimeUtils.toOfflineTime(value.autoOfflineHour, value.autoOfflineMinute))
            }
        }

        fun renameSeller(newName: String) {
            // This does nothing until a status is cached. Because it goes through update, the
            // offline time is sent to Account again.
            current?.let { statusInCache ->
                StoreStatus.update(statusInCache.copy(
                        sellerInfo = statusInCache.sellerInfo.copy(
                                nickname = newName
                        ),
                        hasSetStoreName = true
                ))
            }
        }
    }

    override fun isValid(): Boolean {
        val storeState = storeState
        val online = Validator.validateOneOf("store_state", storeState,
                arrayOf(OnlineState.ONLINE.value, OnlineState.OFFLINE.value))
        // A missing hour or minute becomes -1 and fails its range check, so auto_offline true
        // needs both values; an hour of 24 also fails.
        return if (autoOffline == true) {
            val hour = autoOfflineHour
            val minute = autoOfflineMinute
            // Range checks only run when the state itself is valid, and minute only after a valid hour
            online && Validator.validateRange("auto_offline_hour", hour ?: -1, 0..23)
                    && Validator.validateRange("auto_offline_minute", minute ?: -1, 0..59)
        } else {
            online
        }.also { result ->
            if (result) {
                // Validation also writes the cache, so every call to isValid that passes has side
                // effects.
                update(this)
                Account.setStoreOpen(this.storeState == OnlineState.ONLINE.value)
            }
        }
    }
}
