package com.netease.buff.recharge_withdraw.network.request

import http.NameValuePair

/**
 * The parameters an ordinary withdrawal is described by, shared by its risk check, SMS code and
 * verify requests; null values are not sent.
 */
internal fun withdrawTogetherParams(
    alipay: Double?,
    epay: Double?,
    bankCardId: String?,
    alipayAccountId: String?,
    alipayAccountName: String?,
    couponCode: String?,
    vararg extra: NameValuePair
): Array<NameValuePair> = (listOfNotNull(
    alipay?.let { NameValuePair("alipay", it.toString()) },
    epay?.let { NameValuePair("epay", it.toString()) },
    bankCardId?.let { NameValuePair("bank_card_id", it) },
    alipayAccountId?.let { NameValuePair("alipay_account_id", it) },
    alipayAccountName?.let { NameValuePair("alipay_account_name", it) },
    couponCode?.let { NameValuePair("coupon_id", it) },
) + extra).toTypedArray()
