package com.netease.buff.userCenter.model

import com.squareup.moshi.Json

/**
 * How the user may verify their identity: the methods offered ([certTypes]), which of them are
 * supported, which one each scene recommends, and the state of a document (KYC) or manual check
 * under way. The server sends it with the identity pages; [current] is the last one received and
 * is dropped when the account changes.
 */
data class CertTypeConfig(
    @Json(name = "cert_types") val certTypes: List<CertType> = emptyList(),
    @Json(name = "supported_cert_types") val supportedCertTypes: List<CertType> = emptyList(),
    @Json(name = "default_cert_type") val defaultCertType: CertType? = null,
    /** The methods offered to a user who holds an ID card (already real-name verified). */
    @Json(name = "hold_id_card_cert_types") val holdIdCardCertTypes: List<CertType> = emptyList(),
    @Json(name = "scene_cert_types") val sceneCertTypes: Map<CertTypeScene, CertType> = emptyMap(),
    @Json(name = "kyc_cert_info") val kycCertInfo: KycCertInfo? = null,
    @Json(name = "process_state") val processState: CertProcessState? = null,
    @Json(name = "real_name") val realName: RealName? = null,
    /** The page of the document check, when already known. */
    @Json(name = "redirect_url") val redirectUrl: String? = null,
) {
    enum class CertType {
        @Json(name = "bank_card") BANK_CARD,
        @Json(name = "epay_sdk") EPAY_SDK,
        @Json(name = "alipay") ALIPAY,
        @Json(name = "kyc") KYC,
        @Json(name = "manual") MANUAL,
    }

    /** Where a verification was asked for. */
    enum class CertTypeScene {
        @Json(name = "api_error_code_real_name") API_ERROR_CODE_REAL_NAME,
        @Json(name = "account_real_name") ACCOUNT_REAL_NAME,
    }

    /** The state of a manual check. */
    enum class CertProcessState {
        @Json(name = "none") NONE,
        @Json(name = "processing") PROCESSING,
        @Json(name = "done") DONE,
    }

    /** The document check: its [status] (see [KycStatus]) and the attempts left. */
    data class KycCertInfo(
        @Json(name = "status") val status: String? = null,
        @Json(name = "remaining_attempts") val remainingAttempts: Int? = null,
    )

    companion object {
        @Volatile
        private var current: CertTypeConfig? = null

        /** The last config received; null before any. */
        fun current(): CertTypeConfig? = current

        fun update(config: CertTypeConfig?) {
            current = config
        }

        fun clear() {
            current = null
        }
    }
}
