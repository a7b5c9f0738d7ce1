package com.netease.buff.market.model

import sv.ValueProvider

/**
 * A part of the wallet balance, by the value the API names it with.
 */
enum class BalanceType(override val value: String) : ValueProvider {
    DEPOSIT_BALANCE("deposit_balance"),
}
