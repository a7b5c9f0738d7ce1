package retrieval

import com.squareup.moshi.Json

/**
 * Whether items bought for a Steam account are fetched into it automatically: switched on, off,
 * or on but no longer working (its saved login has expired).
 */
enum class AutoRetrievalState {
    @Json(name = "open")
    AUTO_RETRIEVAL_OPEN,

    @Json(name = "close")
    AUTO_RETRIEVAL_CLOSE,

    @Json(name = "invalid")
    AUTO_RETRIEVAL_INVALID
}
