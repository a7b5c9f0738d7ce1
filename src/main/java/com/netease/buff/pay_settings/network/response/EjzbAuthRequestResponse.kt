package com.netease.buff.pay_settings.network.response

import api.BaseResponse

/**
 * The answer telling that the e-pay account authorisation was asked for; callers read only its code and message.
 */
class EjzbAuthRequestResponse : BaseResponse()
