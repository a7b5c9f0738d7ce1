package com.netease.buff.market.model.manualConfirm

import java.io.Serializable

/**
 * What a Steam page screenshot proves in a manual confirmation: the bill order (and its game),
 * the proof's key and the page element it shows. [url] is the screenshot already sent, if any.
 */
data class ScreenShotInfo(
    val billOrderId: String,
    val game: String,
    val key: String?,
    val selector: String?,
    val url: String? = null
) : Serializable
