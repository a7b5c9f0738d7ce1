package com.netease.buff.bank_card.network.response

import api.BaseResponse

/**
 * The answer telling that the SMS code for binding a card (v2) was sent; callers read only its code and message.
 */
class BankCardBindAuthCodeResponse : BaseResponse()
