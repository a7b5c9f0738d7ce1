package com.netease.buff.market.network.response

import api.BaseResponse

/**
 * The answer to an auction listing's deposit state check; the caller reads only its code and
 * message.
 */
class AuctionListingCheckStateResponse : BaseResponse()
