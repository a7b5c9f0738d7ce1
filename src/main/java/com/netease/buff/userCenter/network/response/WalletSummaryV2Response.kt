/*
 * Holds the wallet summary's balance and a process-wide cache of the latest one. sync fetches the
 * summary in the caller's scope and stores a success in the cache before calling onDone. A
 * failure's message goes to onFailed instead.
 */
package com.netease.buff.userCenter.network.response

import api.BaseResponse
import app.userCenter.request.WalletSummaryV2Request
import com.netease.buff.core.network.MessageResult
import com.netease.buff.core.network.OkResult
import com.squareup.moshi.Json
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * 钱包概要（极简钱包版本）。
 */
data class WalletSummaryV2Response(
    @Json(name = "data") val data: Data
) : BaseResponse() {

    data class Data(
        /** 余额 */
        @Json(name = "balance") val balance: String
    )

    companion object {
        /** 最近一次拉取到的数据；登出或切换账号后为 null */
        @Volatile
        var cached: Data? = null
            private set

        fun updateCache(data: Data?) {
            cached = data
        }

        /**
         * Fetches the summary in [scope]; a success updates [cached] before [onDone] runs. Returns
         * the launched Job so the caller can cancel it.
         */
        fun sync(scope: CoroutineScope, onFailed: ((message: String) -> Unit)?, onDone: ((data: Data) -> Unit)?): Job {
            return scope.launch {
                // A result that is neither OkResult nor MessageResult calls neither callback.
                when (val result = WalletSummaryV2Request().execute()) {
                    is OkResult -> {
                        // The cache is set before onDone runs, so the callback already reads the
                        // new value from cached.
                        updateCache(result.data.data)
                        onDone?.invoke(result.data.data)
                    }
                    is MessageResult -> onFailed?.invoke(result.message)
                }
            }
        }
    }
}
