package com.netease.buff.lottery.model

import com.squareup.moshi.Json
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** One prize of the user's lottery record: what was won ([name], [detail]), when ([time], seconds) and its [amount]. */
data class LotteryRecordItem(
    @Json(name = "id") val id: String = "",
    @Json(name = "name") val name: String = "",
    @Json(name = "detail") val detail: String? = null,
    @Json(name = "created_at") val time: Long = 0L,
    @Json(name = "amount") val amount: String = ""
) {
    /** The date the row groups under ("yyyy-MM-dd"). */
    val header: String
        get() = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date(time * 1000L))
}
