package com.netease.buff.bank_card.network.response

import api.BaseResponse
import com.netease.buff.bank_card.model.SupportBankCard
import com.squareup.moshi.Json

/**
 * The banks whose cards can be bound, sorted by their letter groups.
 */
data class BankCardSupportBankListResponse(@Json(name = "data") val data: Data) : BaseResponse() {

    data class Data(@Json(name = "items") val items: List<SupportBankCard>)

    /** Each letter group and the position of its first bank in the list. */
    fun letterPositions(): Map<String, Int> {
        val positions = linkedMapOf<String, Int>()
        data.items.forEachIndexed { index, bank ->
            if (bank.groupName.isNotEmpty() && bank.groupName !in positions) {
                positions[bank.groupName] = index
            }
        }
        return positions
    }

    override fun isValid(): Boolean {
        // The first bank of each group heads it.
        val heads = letterPositions().values.toSet()
        data.items.forEachIndexed { index, bank -> bank.showGroupName = index in heads }
        return true
    }
}
