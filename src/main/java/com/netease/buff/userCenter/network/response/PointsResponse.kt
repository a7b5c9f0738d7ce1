package com.netease.buff.userCenter.network.response

import api.BaseResponse
import app.userCenter.request.PointsRequest
import com.netease.buff.core.network.OkResult
import com.squareup.moshi.Json
import coroutine.DispatcherHolder
import kotlinx.coroutines.launch

/**
 * 用户的积分。
 */
data class PointsResponse(
    @Json(name = "data") val data: Data
) : BaseResponse() {

    data class Data(
        /** 积分总数 */
        @Json(name = "points") val points: Int,
        /** 可用积分 */
        @Json(name = "available") val available: Int
    )

    companion object {
        /** 最近一次拉取到的积分；登出或切换账号后为 null */
        @Volatile
        var cached: Data? = null
            @JvmName("setCachedInternal") private set

        /** Same as [cached]. */
        val latest: Data?
            get() = cached

        fun updateCache(data: Data?) {
            cached = data
        }

        fun setCached(data: Data?) = updateCache(data)

        /** Keeps [data], fetched elsewhere, as the latest points. */
        fun check(data: Data) = updateCache(data)

        /** Fetches the points; [onDone] gets them once fetched, and is not called on failure. */
        fun load(onDone: (Data) -> Unit) {
            DispatcherHolder.launch {
                val result = PointsRequest().execute()
                if (result is OkResult) {
                    updateCache(result.data.data)
                    onDone(result.data.data)
                }
            }
        }

        /** Fetches the points in the background to update [latest]. */
        fun refresh() = load { }
    }
}
