package app.price

/** The user's remarks on their assets, which listing rows show beside the price: [remark.RemarkManager]. */
typealias AssetPriceHints = remark.RemarkManager
