package payment

import com.netease.buff.market.model.PayMethodInfo

/**
 * What a pay page is paying with: the pay method the user chose, whose description and channel
 * list are loaded from the URLs it names.
 */
interface PaymentContext {
    fun payMethod(): PayMethodInfo
}
