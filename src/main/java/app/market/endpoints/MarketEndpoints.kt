/*
 * Builds the request URLs for market rent-order and bill-order endpoints. Each getter holds no
 * state and hands one fixed path to ApiUrlBuilder.buildUrl, so its result depends only on what
 * that builder returns for the path. Changing a path here changes every caller that fetches it.
 */
package app.market.endpoints

import com.netease.buff.core.ApiUrlBuilder

object MarketEndpoints {

    fun getAskBuyerToReturnUrl(): String {
        return ApiUrlBuilder.buildUrl(path = "/api/market/rent_order/ask_buyer_to_return")
    }

    fun getNotifyDeliveryUrl(): String {
        return ApiUrlBuilder.buildUrl(path = "/api/market/bill_order/notify_delivery")
    }

    fun getChangeCouponFeeDiscountUrl(): String {
        return ApiUrlBuilder.buildUrl(path = "/api/market/bill_order/change_coupon/fee_discount")
    }

    /**
     * The four getters from here to the end all share the bill_order/manual_confirm path prefix.
     */
    fun getDisputeDetailUrl(): String {
        return ApiUrlBuilder.buildUrl(path = "/api/market/bill_order/manual_confirm/dispute/detail")
    }

    fun getButtonClickNotifyUrl(): String {
        return ApiUrlBuilder.buildUrl(path = "/api/market/bill_order/manual_confirm/button_click_notify")
    }

    fun getManualConfirmInfoUrl(): String {
        return ApiUrlBuilder.buildUrl(path = "/api/market/bill_order/manual_confirm/info")
    }

    fun getSellerSettleUrl(): String {
        return ApiUrlBuilder.buildUrl(path = "/api/market/bill_order/manual_confirm/seller_settle")
    }
}
