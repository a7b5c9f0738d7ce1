/*
 * Holds the auction rule texts and flags that the server can send in the app config. Companion
 * getters read them from PersistentConfig.appConfigOrDefault.appDataConfig.auctionConfig and fall
 * back to built-in HTML text when the config or the field is null. The data class is read and
 * written by AuctionConfigJsonAdapter, the adapter that Moshi's generateAdapter option pairs with
 * it.
 */
package com.netease.buff.core.model.config

import com.netease.buff.core.PersistentConfig
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Every property is nullable, so a missing or null JSON key yields null. Only the cooldown guide
 * tip has no companion getter, so it gets no built-in fallback.
 */
@JsonClass(generateAdapter = true)
data class AuctionConfig(
    @Json(name = "auction_listing_rule_html")
    val _auctionListingRuleHtml: String?,
    @Json(name = "auction_listing_confirm_rule_html")
    val _auctionListingConfirmRuleHtml: String?,
    @Json(name = "auction_bid_step_rule_html")
    val _auctionBidStepRuleHtml: String?,
    @Json(name = "auction_listing_buyout_help_html")
    val _auctionListingBuyoutHelpHtml: String?,
    @Json(name = "auction_listing_security_deposit_help_html")
    val _auctionListingSecurityDepositHelpHtml: String?,
    @Json(name = "auction_listing_buyout_price_required")
    val _auctionListingBuyoutPriceRequired: Boolean?,
    @Json(name = "auction_cooldown_goods_support_rule_html")
    val _auctionCooldownGoodsSupportRuleHtml: String?,
    @Json(name = "auction_listing_cooldown_guide_tip")
    val auctionListingCooldownGuideTip: String?
) {
    /**
     * Each getter has no backing field and re-reads the persistent config on every access, so a
     * newly stored config takes effect on the next read. The safe-call chain gives the fallback
     * when either auctionConfig or the field is null.
     */
    companion object {
        /**
         * Fixed at 12 and never read from the server config, unlike the other getters.
         */
        val paymentHours: Int get() = 12

        val bidStepRule get() = PersistentConfig.appConfigOrDefault.appDataConfig.auctionConfig?._auctionBidStepRuleHtml ?: "300元以下，加价幅度1元<br>\n300-1000元，加价幅度5元<br>\n1000-5000元，加价幅度10元<br>\n5000-10000元，加价幅度50元<br>\n10000元以上，加价幅度100元"
        val cooldownGoodsSupportRule get() = PersistentConfig.appConfigOrDefault.appDataConfig.auctionConfig?._auctionCooldownGoodsSupportRuleHtml ?: "冷却时间48小时内的饰品支持上架急售，急售截止时间需覆盖冷却时间   "
        val buyoutHelp get() = PersistentConfig.appConfigOrDefault.appDataConfig.auctionConfig?._auctionListingBuyoutHelpHtml ?: "买家可以在急售截止前以一口价直接买下此饰品<br>\n· 一口价价格需高于起拍价<br>\n· 买家竞价不会超出一口价<br>\n· 冷却未结束不支持一口价购买"
        /**
         * A missing or null flag yields true, so the buyout price is treated as mandatory unless
         * the server explicitly sends false.
         */
        val isBuyoutPriceRequired get() = PersistentConfig.appConfigOrDefault.appDataConfig.auctionConfig?._auctionListingBuyoutPriceRequired ?: true
        val confirmRule
            get() = PersistentConfig.appConfigOrDefault.appDataConfig.auctionConfig?._auctionListingConfirmRuleHtml
                ?: "1. 卖家上架急售和买家出价前需要缴纳保证金。<br><br>\n2. 买家竞价成功后，需在12小时内付款并发报价或请卖家发报价，若请卖家发报价需在卖家发货后24小时内收货，否则视为违约。<br><br>\n3. 买家一口价购买后，需在30分钟内发报价或请卖家发报价，若请卖家发报价需在卖家发货后24小时内收货，否则视为违约。<br><br>\n4. 卖家急售成功后，需在12小时内发货，否则视为违约。<br><br>\n5. 当交易其中一方违约时，平台会扣除该订单全部保证金，70%补偿给另一方，30%作为平台服务费。<br><br>\n6. 交易双方没有违约，保证金会在交易结束时退回。"
        val listingRule get() = PersistentConfig.appConfigOrDefault.appDataConfig.auctionConfig?._auctionListingRuleHtml ?: "1. 急售持续时间最短 12 小时，最长 48 小时。急售结束时，出价最高者竞价成功，急售饰品以此价成交。<br><br>\n2. 卖家上架急售和买家出价前需要缴纳保证金，具体以系统页面显示为准。<br><br>\n3. 当交易其中一方违约时，平台会扣除该订单全部保证金，70%补偿给另一方，30%作为平台服务费。<br><br>\n4. 如交易双方没有违约，保证金会在交易结束时退回。<br><br>"
        /**
         * The fallback holds two %(...)s placeholders, which this getter returns unfilled.
         */
        val securityDepositHelp get() = PersistentConfig.appConfigOrDefault.appDataConfig.auctionConfig?._auctionListingSecurityDepositHelpHtml ?: "保证金最低%(depositPriceRangeMin)s元，最高%(depositPriceRangeMax)s元<br>\n· 急售无人出价或提前终止，保证金原路退回<br>\n· 急售结束，后续交易成功，保证金原路退回<br>\n· 急售结束，但因买家责任交易失败，保证金原路退回，并获得买家70%保证金补偿<br>\n· 急售结束，但因卖家责任交易失败，扣除全额保证金，70%补偿给买家"
    }
}
