package com.netease.buff.bank_card.network.response

import api.BaseResponse

/**
 * The answer telling that the card number was looked up; callers read only its code and message.
 */
class BindBankCardInfoResponse : BaseResponse()
