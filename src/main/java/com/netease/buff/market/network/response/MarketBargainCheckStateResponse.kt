package com.netease.buff.market.network.response

import api.BaseResponse

/**
 * The answer to a buyer's bargain state check; the caller reads only its code and message.
 */
class MarketBargainCheckStateResponse : BaseResponse()
