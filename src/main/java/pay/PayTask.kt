package pay

import com.netease.buff.R
import com.netease.buff.core.BuffActivity
import com.netease.buff.userCenter.network.response.MarketBillOrderWeChatInfoResponse
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import app.pay.PayUtils
import extensions.launchOnUI
import pay.internal.ExternalPayMethod
import ui.dialog.FormEncoder

/**
 * A payment a web page starts through the JS bridge ("webview_pay"): hands [payInfo] (the pay
 * SDK's order string or parameters, as the page got them from the server) to the SDK of
 * [method]. [onError] gets the reason when the SDK reports a failure; [onPaid] runs when it
 * reports the order paid. For WeChat only the hand-over is known here: the page checks the order
 * itself afterwards.
 */
class PayTask(
    private val method: ExternalPayMethod,
    private val activity: BuffActivity,
    private val onError: (String) -> Unit,
    private val onPaid: () -> Unit
) {

    fun start(payInfo: String) {
        when (method) {
            ExternalPayMethod.ALIPAY -> activity.launchOnUI {
                val result = PayUtils.performAlipayTask(activity, payInfo)
                if (result.first) onPaid() else onError(result.second)
            }
            ExternalPayMethod.WE_CHAT -> {
                val info = FormEncoder.fromJson(payInfo, MarketBillOrderWeChatInfoResponse.PayInfo::class.java)
                if (info == null) {
                    onError(activity.getString(R.string.hintAlertPay))
                    return
                }
                val req = PayReq().apply {
                    appId = info.appId
                    partnerId = info.partnerId
                    prepayId = info.prepayId
                    packageValue = info.packageValue
                    nonceStr = info.nonceStr
                    timeStamp = info.timeStamp
                    sign = info.sign
                }
                val sender = WXAPIFactory.createWXAPI(activity, null)
                sender.registerApp(info.appId)
                if (!sender.sendReq(req)) {
                    onError(activity.getString(R.string.hintAlertPay))
                }
            }
            // The vendor e-pay and the Alipay ZFT flow need an order of the app's own; a page
            // cannot start them.
            ExternalPayMethod.NETEASE_PAY, ExternalPayMethod.ALIPAY_ZFT -> onError(activity.getString(R.string.hintAlertPay))
        }
    }
}
