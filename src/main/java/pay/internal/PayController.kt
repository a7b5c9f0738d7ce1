package pay.internal

import com.netease.buff.market.model.PayMethodInfo
import com.netease.ps.sly.candy.view.ProgressButton

/**
 * What the pay page hands its user's choice to: the flow that opened the page stores the choice
 * and goes on to create the pay order.
 */
interface PayController {

    /**
     * The user confirmed the payment of [currentAmount] with [payMethodId] (and [couponId],
     * [payPassword], the chosen [payChannelValue]); [payButton] and [payPageContract] belong to the
     * page, which the flow closes once the payment is under way.
     */
    fun onPayConfirmed(
        currentAmount: String,
        payMethodId: String,
        couponId: String?,
        payButton: ProgressButton,
        payPageContract: PayPageContract,
        payPassword: String?,
        foldContainsNonEpay: Boolean,
        payChannelValue: PayMethodInfo.ChannelValue?
    )

    /** False once the flow can no longer take a confirmation (its screen is gone). */
    fun canSubmit(): Boolean
}
