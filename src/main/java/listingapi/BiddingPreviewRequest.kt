package listingapi

/**
 * The selling panel's bidding preview (`/api/market/get_prices_from_incomes`): the request the
 * listing flow already has under this name.
 */
typealias BiddingPreviewRequest = app.sell.PreviewBiddingSellRequest
