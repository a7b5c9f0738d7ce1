/*
 * Stand-in for the vendor e-pay SDK's card binding (the app's bankcard.binding.BindCardService, which the SDK
 * implements). No vendor service is reached: binding reports at once the bind of the card it was given (the app's
 * card token, handed over as the SDK's business parameter), with a binding token and a signature of it for the
 * account; paying an e-pay order and the SDK's own identity check answer "cancelled", as a billing stand-in does.
 */
package epay.sdk

import android.content.Context
import bankcard.binding.BindCardService
import java.security.MessageDigest

class EpayBindCardService : BindCardService {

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
        if (bizParamInfo.isNullOrBlank() || outerAccountId.isBlank()) {
            callBack(false, "", "", "No card to bind")
            return
        }
        val token = TOKEN_PREFIX + bizParamInfo + (bankId?.let { "@$it" } ?: "")
        callBack(true, token, sign(token, outerAccountId), "")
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
        callBack(false, orderId, CANCELLED)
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
        callBack(false, "", CANCELLED)
    }

    companion object {
        /** A binding token is this prefix, the card token it binds and, after "@", the bank the user picked. */
        const val TOKEN_PREFIX = "EPB-"
        private const val CANCELLED = "Cancelled"

        /** The signature of binding [token] for [accountId], as the vendor signs it to the server. */
        fun sign(token: String, accountId: String): String =
            MessageDigest.getInstance("SHA-256").digest("$token|$accountId".toByteArray()).joinToString("") { "%02x".format(it) }
    }
}
