package com.netease.buff.bargain.ui

import app.trade.contract.BargainContract

/** A [BargainContract] of a screen that acts only when the bargain's payment succeeded. */
interface BargainActionCallback : BargainContract {
    override fun onLowestPriceUpdated(lowestBargainPrice: String?) {}
}
