package com.netease.buff.bank_card.network.response

import api.BaseResponse

/**
 * The answer telling that the Zhima certification result was forwarded; callers read only its code and message.
 */
class AlipayIdentificationNotifyResponse : BaseResponse()
