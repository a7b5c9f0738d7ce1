package com.netease.buff.userCenter.network.response

import api.BaseResponse
import com.squareup.moshi.Json

/**
 * Which of the checked targets the user bookmarked: target id to whether it is bookmarked.
 */
data class BookmarkCheckResponse(@Json(name = "data") val data: Map<String, Boolean>) : BaseResponse()
