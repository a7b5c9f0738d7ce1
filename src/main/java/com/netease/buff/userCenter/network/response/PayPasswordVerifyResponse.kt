package com.netease.buff.userCenter.network.response

import api.BaseResponse

/**
 * The answer to checking the pay password before paying; callers read only its code and
 * message.
 */
class PayPasswordVerifyResponse : BaseResponse()
