package com.netease.buff.listing.creation.network.response

import api.BaseResponse

/**
 * The answer to a bidding sale's preview (`/api/market/get_prices_from_incomes`): the listing
 * prices that give the incomes asked for. No caller reads its data yet, so only the envelope is
 * read.
 */
class BiddingSellingPreviewResponse : BaseResponse()
