package alipay

import app.pay.PayUtils
import com.netease.buff.core.BuffActivity

/**
 * Pays an order's Alipay pay info: through the Alipay SDK's newer task or its older one. Each
 * answers whether it was paid, the message to show and the raw result to report.
 */
object AlipayPayment {

    /** Whether [payInfo] is paid in Alipay's sandbox app rather than the Alipay app. */
    fun usesAlternateApp(payInfo: String): Boolean = PayUtils.checkAlipayParams(payInfo)

    suspend fun payBySdk(activity: BuffActivity, payInfo: String): Triple<Boolean, String, String> =
        PayUtils.performAlipayV2Task(activity, payInfo)

    suspend fun payByApp(activity: BuffActivity, payInfo: String): Triple<Boolean, String, String> =
        PayUtils.performAlipayTask(activity, payInfo)
}
