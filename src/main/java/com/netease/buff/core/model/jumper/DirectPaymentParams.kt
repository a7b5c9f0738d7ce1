package com.netease.buff.core.model.jumper

import directpayment.model.SignUrlType

/**
 * A sign URL of the direct payment and the account it signs.
 */
data class DirectPaymentParams(
    val url: String?,
    val signType: SignUrlType
)
