package app.trade.state

/** The pay flow's state of a buy order; the flow names it so. */
typealias BuyOrderState = BuyOrderStateData
