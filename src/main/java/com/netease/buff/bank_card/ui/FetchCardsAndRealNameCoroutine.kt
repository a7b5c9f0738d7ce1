/*
 * Runs the bank card list request, then the real-name request, discarding both results.
 */
package com.netease.buff.bank_card.ui

import app.userCenter.request.BankCardsRequest
import app.userCenter.request.RealNameRequest

/**
 * 依次请求银行卡列表和实名认证信息
 */
internal suspend fun fetchCardsAndRealName() {
    BankCardsRequest().execute()
    RealNameRequest().execute()
}
