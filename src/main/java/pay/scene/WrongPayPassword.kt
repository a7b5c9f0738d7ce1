package pay.scene

import app.trade.state.PayPageData
import app.trade.state.PayStep
import com.netease.buff.core.network.MessageResult
import utils.toast

/** The code the server answers a wrong pay password with. */
internal const val PAY_PASSWORD_ERROR = "Pay Password Error"

/**
 * A wrong pay password pays nothing: the pay page stays with its button back, and the next tap asks
 * for the password again (PayPasswordConfirmListener). [PayStep.CANCELED] when [result] says so,
 * else null.
 */
internal fun PayPageData.retryWrongPassword(result: MessageResult<*>): PayStep? {
    if (result.responseCode != PAY_PASSWORD_ERROR) return null
    payButton.reset()
    payButton.context.toast(result.message)
    return PayStep.CANCELED
}
