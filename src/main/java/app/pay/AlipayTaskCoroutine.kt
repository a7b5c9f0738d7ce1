package app.pay

import com.alipay.sdk.app.PayTask
import com.netease.buff.core.BuffActivity

/**
 * 支付宝付款
 */
suspend fun payWithAlipayTask(activity: BuffActivity, orderInfo: String) =
    PayTask(activity).pay(orderInfo, true)
