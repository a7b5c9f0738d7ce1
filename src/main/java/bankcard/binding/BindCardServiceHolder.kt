/*
 * getInstance gives every caller the one EpayBindCardService that serviceLazy builds on first use,
 * and JvmStatic lets Java code call it as a static method. BindCardServiceImpl is a separate
 * BindCardService. Each of its three methods passes itself and all of its arguments to the
 * matching BindCardDefaults function, so these calls return with no result and no callback.
 */
package bankcard.binding

import android.content.Context
import epay.sdk.EpayBindCardService

object BindCardServiceHolder {

    /**
     * The e-pay SDK's service. lazy uses synchronized initialization, so it is created once, on the
     * first getInstance() call, even with concurrent callers.
     */
    val serviceLazy: Lazy<BindCardService> = lazy { EpayBindCardService() }
    /**
     * serviceLazy is public too, so code that reads its value directly gets the same object that
     * getInstance returns.
     */
    @JvmStatic
    fun getInstance(): BindCardService = serviceLazy.value


    private class BindCardServiceImpl : BindCardService {

        override fun bindCard(
            context: Context,
            outerAccountId: String,
            appParam: String,
            platformSign: String,
            bizParamInfo: String?,
            dataEventInfo: String?,
            needSetShortPwd: Boolean,
            developServer: Boolean,
            bankId: String?,
            callBack: (Boolean, String, String, String) -> Unit
        ) {
            // Arguments go by position, in the order of bindCardDefault's parameters. Swapping two
            // of the same type, such as appParam and platformSign, would still compile and would
            // pass the wrong values without any error.
            BindCardService.BindCardDefaults.bindCardDefault(
                this,
                context,
                outerAccountId,
                appParam,
                platformSign,
                bizParamInfo,
                dataEventInfo,
                needSetShortPwd,
                developServer,
                bankId,
                callBack
            )
        }

        override fun confirmOrder(
            context: Context, orderId: String,
            outerAccountId: String,
            appParam: String,
            platformSign: String,
            bizParamInfo: String?,
            dev: Boolean,
            callBack: (Boolean, String, String) -> Unit
        ) {
            BindCardService.BindCardDefaults.confirmOrderDefault(
                this,
                context,
                orderId,
                outerAccountId,
                appParam,
                platformSign,
                bizParamInfo,
                dev,
                callBack
            )
        }

        override fun startVerification(
            context: Context,
            outerAccountId: String,
            appParam: String,
            platformSign: String,
            bizParamInfo: String?,
            dev: Boolean,
            callBack: (Boolean, String, String) -> Unit
        ) {
            // This passes the same arguments as confirmOrder does, apart from orderId, which
            // startVerification does not take.
            BindCardService.BindCardDefaults.startVerificationDefault(
                this,
                context,
                outerAccountId,
                appParam,
                platformSign,
                bizParamInfo,
                dev,
                callBack
            )
        }

    }
}
