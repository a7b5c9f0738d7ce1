package com.netease.buff.market.network.response

import api.BaseResponse

/**
 * The answer to cancelling auctions; the caller reads only its code and message.
 */
class AuctionCancelOrderResponse : BaseResponse()
