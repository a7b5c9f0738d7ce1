package com.netease.buff.market.network.response

import api.BaseResponse
import com.netease.buff.market.model.auction.AuctionListing
import com.squareup.moshi.Json

/**
 * The auction listing just created (`auctionCreate`).
 */
class AuctionListingCreationResponse(@Json(name = "data") val data: AuctionListing) : BaseResponse()
