/*
 * Fetches the user's real-name information by running one request and returning its validated
 * result unchanged.
 */
package com.netease.buff.bank_card.ui

import app.userCenter.request.RealNameRequest
import com.netease.buff.core.network.ValidatedResult
import com.netease.buff.userCenter.network.response.RealNameResponse

/**
 * 获取用户实名信息
 *
 * @return 用户的实名信息与请求是否成功
 */
internal suspend fun fetchRealName(): ValidatedResult<RealNameResponse> {
    return RealNameRequest().execute()
}
