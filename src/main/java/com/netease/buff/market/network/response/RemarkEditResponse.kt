package com.netease.buff.market.network.response

import api.BaseResponse

/**
 * The answer to changing asset remarks; the caller reads only its code and message.
 */
class RemarkEditResponse : BaseResponse()
