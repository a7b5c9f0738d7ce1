package com.netease.buff.bank_card.network.response

import api.BaseResponse

/**
 * The answer telling that the Alipay withholding agreement was bound; callers read only its code and message.
 */
class AlipayWithholdBindResponse : BaseResponse()
