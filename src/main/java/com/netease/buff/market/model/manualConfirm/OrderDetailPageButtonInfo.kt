package com.netease.buff.market.model.manualConfirm

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import cw.Identifiable
import cw.Validator
import ue.UniqueIdentifiable

/**
 * Only text is required. Every other field may be absent, and notifyClick then defaults to false.
 */
@JsonClass(generateAdapter = true)
data class OrderDetailPageButtonInfo(
    @Json(name = "confirm_alert") val confirmAlert: OrderDetailConfirmAlert? = null,
    @Json(name = "headers") val headers: Map<String, String>? = null,
    @Json(name = "params") val params: Map<String, String>? = null,
    @Json(name = "method") val method: String? = null,
    @Json(name = "text") val text: String,
    @Json(name = "execute_js") val executeJs: String? = null,
    @Json(name = "type") val type: String? = null,
    @Json(name = "url") val url: String? = null,
    @Json(name = "color") val buttonType: ButtonColor? = null,
    @Json(name = "notify_click") val notifyClick: Boolean = false) : UniqueIdentifiable {

    /**
     * Each id holds the lowercase string for its colour, e.g. DARK_BLUE is "dark_blue".
     */
    enum class ButtonColor(override val id: String) : Identifiable<String> {
        BLUE("blue"), DARK_BLUE("dark_blue"), RED("red"),
    }

    /** The HTTP method a button's request is sent with, as its `method` names it. */
    enum class HttpMethod(val id: String) {
        GET("GET"), POST("POST"),
    }

    /**
     * Validation looks only at text. Buttons with null url, method or type still pass.
     */
    /** What the button reports once it went through: its type, else its text. */
    val value: String get() = type ?: text

    override fun isValid(): Boolean {
        return Validator.validate("text", text)
    }
}
