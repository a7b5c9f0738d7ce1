package com.netease.buff.market.model

import com.netease.buff.R

/**
 * The pay methods the server knows, by the code it sends and reads as "pay_method" (and lists in
 * "supported_pay_methods", tags and pay method infos). [iconResId] is the badge drawn for the
 * method beside a sell order, where it has one.
 */
enum class PayMethodType(val value: String, val iconResId: Int? = null) {
    ALIPAY_BALANCE("1"),
    EXTERNAL_ALIPAY_PAGE("2"),
    EPAY("3"),
    EXTERNAL_EPAY_QUICK_PAY("4"),
    COMBINED_ALIPAY_FIRST("5"),
    COMBINED_OTHERS_FIRST("6"),
    EXTERNAL_ALIPAY_APP("7"),
    BUY_ORDER_DELAY_PAY("8"),
    BUY_ORDER_DELAY_PAY_ALIPAY("9"),
    BUY_ORDER_DELAY_PAY_EPAY("10"),
    WECHAT_APP("11", R.drawable.ic_wx),
    WECHAT_WEB("12", R.drawable.ic_wx),
    SPLIT_PAY("13"),
    EXTERNAL_HUA_BEI_APP("14"),
    EXTERNAL_HUA_BEI_PAGE("15"),
    NETEASE_PAY_APP("16"),
    NETEASE_PAY_WEB("17"),
    COMBINE_PAY_NETEAST_PAY("18"),
    ALIPAY_BALANCE_WITH_ZFT("19"),
    COMBINED_ALIPAY_FIRST_WITH_ZFT("20"),
    COMBINED_OTHERS_FIRST_WITH_ZFT("21"),
    EXTERNAL_ALIPAY_APP_WITH_ZFT("22"),
    EXTERNAL_HUA_BEI_APP_WITH_ZFT("23"),
    ;

    companion object {
        /**
         * The codes of the methods paid outside the app's wallet (Alipay through ZFT or Huabei,
         * WeChat, NetEase Pay): an order paid with one of them is created first and then paid
         * through the external SDK.
         */
        val externalPayMethodIds: Set<String> = setOf(
            EXTERNAL_HUA_BEI_APP, EXTERNAL_HUA_BEI_PAGE,
            ALIPAY_BALANCE_WITH_ZFT, COMBINED_ALIPAY_FIRST_WITH_ZFT, COMBINED_OTHERS_FIRST_WITH_ZFT,
            EXTERNAL_ALIPAY_APP_WITH_ZFT, EXTERNAL_HUA_BEI_APP_WITH_ZFT,
            WECHAT_APP, WECHAT_WEB,
            NETEASE_PAY_APP, NETEASE_PAY_WEB, COMBINE_PAY_NETEAST_PAY,
        ).map { it.value }.toSet()

        /** The codes of the methods paid inside the app: neither external nor split. */
        val internalPayMethodIds: Set<String> =
            entries.map { it.value }.filter { it !in externalPayMethodIds && it != SPLIT_PAY.value }.toSet()

        /** The codes of all known methods. */
        fun ids(): List<String> = entries.map { it.value }
    }
}
