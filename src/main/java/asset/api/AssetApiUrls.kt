/*
 * Builds the request URL strings for asset features: Zhima certification, the Alipay agreement,
 * bank card binding and verification in three versions, supported banks, Zignsec, manual
 * certification and an Alipay registration help page. Each function builds its string again on
 * every call by passing a fixed path to ApiUrlBuilder.
 */
package asset.api

import com.netease.buff.core.ApiUrlBuilder

/**
 * 资产相关接口的URL
 */
object AssetApiUrls {
    fun zhimaCertUrl(): String {
        return ApiUrlBuilder.encodeApi("/api/asset/zhima_cert/")
    }

    fun zhimaProtocolUrl(): String {
        // The only path here sent through encodeBuff; every other function uses encodeApi.
        return ApiUrlBuilder.encodeBuff("/user-center/asset/zhima_cert/protocol/")
    }

    fun zhimaVerifyUrl(): String {
        return ApiUrlBuilder.encodeApi("/api/asset/zhima_cert/verify/")
    }

    fun zhimaQueryUrl(): String {
        return ApiUrlBuilder.encodeApi("/api/asset/zhima_cert/query/")
    }

    fun alipayAgreementBindUrl(): String {
        return ApiUrlBuilder.encodeApi("/api/asset/alipay/agreement/bind/")
    }

    fun alipayAgreementInfoUrl(): String {
        return ApiUrlBuilder.encodeApi("/api/asset/alipay/agreement/info/")
    }

    fun cardInfoUrl(): String {
        return ApiUrlBuilder.encodeApi("/api/asset/get_card_info/")
    }

    fun bindCardV2Url(): String {
        // The v2 and v3 paths have no trailing slash while the older ones do; paths go to the
        // builder exactly as written.
        return ApiUrlBuilder.encodeApi("/api/asset/bind_card/v2")
    }

    fun bindCardVerifyV2Url(): String {
        return ApiUrlBuilder.encodeApi("/api/asset/bind_card_verify/v2")
    }

    fun cardInfoV2Url(): String {
        return ApiUrlBuilder.encodeApi("/api/asset/get_card_info/v2")
    }

    fun supportBanksUrl(): String {
        return ApiUrlBuilder.encodeApi("/api/asset/support_banks")
    }

    fun bindCardUrl(): String {
        return ApiUrlBuilder.encodeApi("/api/asset/bind_card/")
    }

    fun bindCardVerifyUrl(): String {
        return ApiUrlBuilder.encodeApi("/api/asset/bind_card_verify/")
    }

    fun zignsecUrl(): String {
        return ApiUrlBuilder.encodeApi("/api/asset/zignsec/get_url/")
    }

    fun alipayRegisterHelpUrl(): String {
        // A help page path with a fragment, built with encodeApi like the API endpoints.
        return ApiUrlBuilder.encodeApi("/m/help#N_register_alipay")
    }

    fun manualCertUrl(): String {
        return ApiUrlBuilder.encodeApi("/api/asset/manual_cert/")
    }

    fun bindCardV3Url(): String {
        return ApiUrlBuilder.encodeApi("/api/asset/bind_card/v3")
    }

    fun bindCardVerifyV3Url(): String {
        return ApiUrlBuilder.encodeApi("/api/asset/bind_card_verify/v3")
    }
}
