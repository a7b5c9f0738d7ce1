package directpayment.model

import com.squareup.moshi.Json

/**
 * Where opening the Alipay direct payment (ZFT) account stands.
 */
enum class ZftOpenState {
    @Json(name = "no_open") NO_OPEN,
    @Json(name = "in_review") OPEN_IN_REVIEW,
    @Json(name = "success") OPEN_SUCCESS,
    @Json(name = "failed") OPEN_FAILED,
}
