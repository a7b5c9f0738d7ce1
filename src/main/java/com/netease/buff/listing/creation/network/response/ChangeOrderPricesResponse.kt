package com.netease.buff.listing.creation.network.response

import androidx.annotation.StringRes
import api.BaseResponse
import app.endpoints.BroadcastMessenger
import com.netease.buff.R

/**
 * The answer to a price change: [codes] maps each listing (order id or asset id) whose price
 * could not be changed to the server's error code.
 */
@com.squareup.moshi.JsonClass(generateAdapter = true)
class ChangeOrderPricesResponse(val codes: Map<String, String>) : BaseResponse() {

    /** The failed ids with the text to show for each one's error code. */
    fun errorMessages(): Map<String, String> = codes.mapValues { BroadcastMessenger.getErrorMessage(it.value) }

    companion object {
        /** The text for a failed listing whose error has no message of its own. */
        @StringRes
        fun defaultErrorMessageRes(): Int = R.string.header_change_price_failed
    }
}
