package com.netease.buff.bank_card.network.response

import api.BaseResponse

/**
 * The answer telling that the e-pay SDK binding was started; callers read only its code and message.
 */
class NeteasePayBindCardResponse : BaseResponse()
