package com.netease.buff.bank_card.network.response

import api.BaseResponse

/**
 * The answer telling that the card was bound with the SMS code (v2); callers read only its code and message.
 */
class BankCardBindVerifyResponse : BaseResponse()
