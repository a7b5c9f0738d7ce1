package com.netease.buff.directPayment.response

import api.BaseResponse

/**
 * The answer telling that the Alipay account was bound for direct payment; callers read only its
 * code and message.
 */
class DirectPaymentBindResponse : BaseResponse()
