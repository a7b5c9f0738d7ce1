package com.netease.buff.pay_settings.network.response

import api.BaseResponse

/**
 * The answer telling that the SMS code for the pay password was checked; callers read only its code and message.
 */
class PayPasswordVerifyAuthCodeResponse : BaseResponse()
