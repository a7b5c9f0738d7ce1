package com.netease.buff.listing.creation.network.response

import androidx.annotation.StringRes
import api.BaseResponse
import app.endpoints.BroadcastMessenger
import com.netease.buff.R

/**
 * The answer to a listing request: [codes] maps each asset id that could not be listed to the
 * server's error code. Assets missing from the map were listed.
 */
@com.squareup.moshi.JsonClass(generateAdapter = true)
class SellResponse(val codes: Map<String, String>) : BaseResponse() {

    /** The failed asset ids with the text to show for each one's error code. */
    fun errorMessages(): Map<String, String> = codes.mapValues { BroadcastMessenger.getErrorMessage(it.value) }

    companion object {
        /** The text for a failed asset whose error has no message of its own. */
        @StringRes
        fun defaultErrorMessageRes(): Int = R.string.header_listing_failed
    }
}
