package requests

/** The supply page's name for [request.BuyOrderSupplyPreviewRequest]. */
typealias SupplyPreviewRequest = request.BuyOrderSupplyPreviewRequest
