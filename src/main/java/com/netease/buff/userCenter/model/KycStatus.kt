package com.netease.buff.userCenter.model

/**
 * The state of an identity check by document (KYC), by the code the server sends as "status".
 */
enum class KycStatus(val value: String) {
    NEED_VERIFYING("need_verifying"),
    PENDING("pending"),
    VERIFIED("verified"),
    DECLINED("declined"),
}
