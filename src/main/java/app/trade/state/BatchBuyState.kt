package app.trade.state

/** The pay flow's state for a batch purchase, under the name the pay scenes use. */
typealias BatchBuyState = BatchBuyStateData
