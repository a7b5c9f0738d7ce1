package com.netease.buff.bank_card.ui

import app.endpoints.OkResult
import com.netease.buff.core.network.MessageResult
import extensions.runAsync
import com.netease.buff.userCenter.model.BankCard
import kotlinx.coroutines.CoroutineScope

/**
 * 向服务器校验网易支付 sdk 绑卡回调；
 *
 * 如成功，则以服务器返回的银行卡信息调用 [onSuccess]；
 *
 * 如失败，则以错误信息调用 [onError]
 *
 * @param token 绑卡所用的 token
 * @param sign 绑卡所用的签名
 * @param onSuccess 绑卡成功后的回调
 * @param onError 绑卡失败后的回调
 */
internal suspend fun CoroutineScope.performEpaySdkVerifyCallback(token: String, sign: String, onSuccess: (BankCard) -> Unit, onError: (String) -> Unit) {
    // Awaiting right away means this function suspends until verification finishes.
    val verifyCallbackResult = runAsync { verifyEpayCallback(token, sign) }.await()
    // Only OkResult and MessageResult are handled; any other result calls neither callback.
    when (verifyCallbackResult) {
        is OkResult -> onSuccess(verifyCallbackResult.data.bindResult.bankCard)
        is MessageResult -> onError(verifyCallbackResult.message)
    }

}
