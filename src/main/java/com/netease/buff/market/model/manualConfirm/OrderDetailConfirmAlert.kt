package com.netease.buff.market.model.manualConfirm

import android.graphics.Color
import com.squareup.moshi.Json

/**
 * The dialog a manual-confirm button asks for before it acts: a title and text, an optional tip,
 * an optional statement the user must tick ([checkNotice]), the two button texts, and for a
 * dispute the reasons to pick from ([extra]).
 */
data class OrderDetailConfirmAlert(
    @Json(name = "title") val title: String? = null,
    @Json(name = "content") val content: String? = null,
    @Json(name = "tip") val tip: Notice? = null,
    @Json(name = "check_notice") val checkNotice: Notice? = null,
    @Json(name = "cancel_text") val cancelText: String? = null,
    @Json(name = "confirm_text") val confirmText: String? = null,
    @Json(name = "extra") val extra: Extra? = null
) {

    /** A highlighted note; [hint] is shown when the user confirms without ticking it. */
    data class Notice(
        @Json(name = "title") val title: String? = null,
        @Json(name = "body") val body: String? = null,
        @Json(name = "color") val colorText: String? = null,
        @Json(name = "hint") val hint: String? = null
    ) {
        /** The note's colour; a missing or unreadable one gives grey. */
        val color: Int
            get() = colorText?.let { runCatching { Color.parseColor(it) }.getOrNull() } ?: Color.GRAY
    }

    /** The reasons of a dispute. */
    data class Extra(
        @Json(name = "title") val title: String? = null,
        @Json(name = "content") val content: String? = null,
        @Json(name = "reasons") val reasons: List<ExtraDisputeReason> = emptyList()
    )

    /** A dispute reason: picked at once ([value]), or leading to its [options]. */
    data class ExtraDisputeReason(
        @Json(name = "text") val text: String = "",
        @Json(name = "value") val value: String? = null,
        @Json(name = "options") val options: List<ExtraDisputeReasonOption> = emptyList()
    )

    data class ExtraDisputeReasonOption(
        @Json(name = "text") val text: String = "",
        @Json(name = "value") val value: String = ""
    )
}
