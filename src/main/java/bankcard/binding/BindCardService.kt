/*
 * Declares three card-binding calls: binding a card, confirming an order and starting
 * verification. None returns a value; each reports back only through its callBack.
 * BindCardDefaults has one function per call, taking the service and the same arguments; each
 * returns without doing anything and without invoking the callback.
 */
package bankcard.binding

import android.content.Context

interface BindCardService {

    /**
     * bankId has no default but follows parameters that do, so a Kotlin caller who skips those
     * defaults must pass bankId by name. callBack, the last parameter, can still go as a trailing
     * lambda. This callback takes one more String than those of the other two calls.
     */
    fun bindCard(
        context: Context,
        outerAccountId: String,
        appParam: String,
        platformSign: String,
        bizParamInfo: String? = null,
        dataEventInfo: String? = null,
        needSetShortPwd: Boolean = false,
        developServer: Boolean = false,
        bankId: String?,
        callBack: (Boolean, String, String, String) -> Unit
    )

    fun confirmOrder(
        context: Context, orderId: String,
        outerAccountId: String,
        appParam: String,
        platformSign: String,
        bizParamInfo: String?,
        dev: Boolean,
        callBack: (Boolean, String, String) -> Unit
    )

    fun startVerification(
        context: Context,
        outerAccountId: String,
        appParam: String,
        platformSign: String,
        bizParamInfo: String?,
        dev: Boolean,
        callBack: (Boolean, String, String) -> Unit
    )

    /**
     * An implementation can satisfy the interface by forwarding a call here, which leaves that
     * call unhandled. BindCardServiceHolder's private implementation does this for all three
     * calls.
     */
    object BindCardDefaults {
        fun bindCardDefault(
            service: BindCardService,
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
            // 默认不做任何处理
        }

        fun confirmOrderDefault(
            service: BindCardService,
            context: Context,
            orderId: String,
            outerAccountId: String,
            appParam: String,
            platformSign: String,
            bizParamInfo: String?,
            dev: Boolean,
            callBack: (Boolean, String, String) -> Unit
        ) {
            // 默认不做任何处理
        }

        fun startVerificationDefault(
            service: BindCardService,
            context: Context,
            outerAccountId: String,
            appParam: String,
            platformSign: String,
            bizParamInfo: String?,
            dev: Boolean,
            callBack: (Boolean, String, String) -> Unit
        ) {
            // 默认不做任何处理
        }
    }

}
