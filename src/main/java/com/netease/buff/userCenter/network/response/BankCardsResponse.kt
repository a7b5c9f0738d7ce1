/*
 * Holds the user's bound bank cards, real-name state, recharge notice and Alipay and HuaBei
 * accounts. It also keeps the last response in a process-wide cache. Each isValid call stores this
 * response through updateCache. getCachedResponse then returns it until another response or
 * updateCache(null) replaces it.
 */
package com.netease.buff.userCenter.network.response

import api.BaseResponse
import com.netease.buff.userCenter.model.AlipayAccountInfo
import com.netease.buff.userCenter.model.BankCard
import com.netease.buff.userCenter.model.HuaBeiAccountInfo
import com.squareup.moshi.Json

/**
 * 用户绑定的银行卡，以及充值页的提示。
 */
data class BankCardsResponse(
    @Json(name = "data") val data: Data
) : BaseResponse() {

    /**
     * Every field has a default, so a missing key gives no cards, not verified, no notices, an
     * empty Alipay account and no HuaBei account.
     */
    data class Data(
        /** 已绑定的银行卡 */
        @Json(name = "cards") val bankCards: List<BankCard> = emptyList(),
        /** 是否已实名认证 */
        @Json(name = "realname_verified") val realNameVerified: Boolean = false,
        /** 充值页的特别提示 */
        @Json(name = "special_notice") val specialNotice: String? = null,
        /** 特别提示的详情（弹窗内容） */
        @Json(name = "special_notice_detail") val specialNoticeDetail: String? = null,
        /** 支付宝账户（充值、提现） */
        @Json(name = "alipay") val alipayAccount: AlipayAccountInfo = AlipayAccountInfo(),
        /** 花呗账户；未开通时为 null */
        @Json(name = "huabei") val huaBeiAccount: HuaBeiAccountInfo? = null
    )

    override fun isValid(): Boolean {
        // The last valid response is kept for the recharge and withdraw pages.
        updateCache(this)
        /**
         * Validation always passes; its only effect is the cache update.
         */
        return true
    }

    companion object {
        @Volatile
        private var cachedResponse: BankCardsResponse? = null

        /** 最近一次拉取到的数据；登出或切换账号后为 null */
        fun getCachedResponse(): BankCardsResponse? = cachedResponse

        /**
         * Passing null empties the cache.
         */
        fun updateCache(response: BankCardsResponse?) {
            cachedResponse = response
        }
    }
}
