package com.netease.buff.recharge_withdraw.network.model

import com.squareup.moshi.Json

/**
 * The limits of a large withdrawal to one kind of account: the amount range and step, and how much
 * of the large-withdrawal quota is left.
 */
data class LargeWithdrawInfoItem(
    @Json(name = "amount_limit") val amountLimit: AmountLimit,
    @Json(name = "remaining_amount") val remainingAmount: String,
    /** How reward points pay the fee. */
    @Json(name = "reward_point_fee_rate") val rewardPointFeeRate: RewardPointFeeRate
)
