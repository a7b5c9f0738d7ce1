package payment

import checkout.PayMethodCallback

/** The steps of a pay flow, as the split-pay page requests them. */
typealias PayRequestType = com.netease.buff.userCenter.pay.PayRequestType

/** One part of a split payment: [amount] paid with the pay method [payMethod], answered to [callback]. */
class PaymentRequest(val callback: PayMethodCallback, val amount: Double, val payMethod: String)
