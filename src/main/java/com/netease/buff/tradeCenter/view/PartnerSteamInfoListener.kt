/*
 * Pay-request callbacks tied to one order group that mark its row holder as processed when a
 * request for that group's id completes or succeeds.
 */
package com.netease.buff.tradeCenter.view

import com.netease.buff.R
import billorder.OrderGroup
import billorder.OrderGroupSource
import util.getString
import extensions.showMessage
import tradeflow.PayRequestListener

internal class PartnerSteamInfoListener(private val group: OrderGroup.Data, private val holder: TradeViewHolder) :
    PayRequestListener {

    override fun onCompleted(id: String) {
        if (id != group.id) return
        holder.markProcessed()
    }

    override fun findTradeData(id: String): OrderGroupSource {
        // Precondition: the group data is an accept trade with this id. Otherwise the cast throws,
        // or the null result fails the !! check.
        return group.data.let { if ((it as OrderGroupSource.AcceptTrade).id == id) it else null }!!
    }

    override fun onSuccess(id: String) {
        if (id != group.id) return
        // The update message appears only when the row was already processed and is a delivery.
        // Either way, the row is then marked processed.
        if (holder.isProcessed() && group.type == OrderGroupSource.Type.DELIVERY) {
            holder.view.context.showMessage(holder.getString(R.string.trade_center_partner_steam_info_updated))
        }
        holder.markProcessed()
    }

}
