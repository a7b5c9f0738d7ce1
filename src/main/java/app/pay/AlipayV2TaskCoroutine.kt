/*
 * Sets the Alipay SDK environment, sandbox if PayUtils.checkAlipayParams accepts the order string
 * and online otherwise, then returns payV2's result map.
 */
package app.pay

import com.alipay.sdk.app.EnvUtils
import com.alipay.sdk.app.PayTask
import com.netease.buff.core.BuffActivity

/**
 * 支付宝付款
 */
suspend fun payWithAlipayV2Task(orderInfo: String, activity: BuffActivity): Map<String, String> {
    if (PayUtils.checkAlipayParams(orderInfo)) {
        EnvUtils.setEnv(EnvUtils.EnvEnum.SANDBOX)
    } else {
        EnvUtils.setEnv(EnvUtils.EnvEnum.ONLINE)
    }
    return PayTask(activity).payV2(orderInfo, true)
}
