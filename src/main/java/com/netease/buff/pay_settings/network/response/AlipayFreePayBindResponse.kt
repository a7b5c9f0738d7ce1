package com.netease.buff.pay_settings.network.response

import api.BaseResponse

/**
 * The answer telling that the Alipay password-free payment agreement was started; callers read only its code and message.
 */
class AlipayFreePayBindResponse : BaseResponse()
