package app.listing.router

import directpayment.model.SignUrlType
import java.io.Serializable

/**
 * Why the direct payment screen was opened: from the receiving-account settings ([type]), or to
 * sign the account named by [signUrlType] at [url].
 */
data class SignStatusInfo(
    val type: Type? = null,
    val url: String? = null,
    val signUrlType: SignUrlType? = null
) : Serializable {

    enum class Type {
        /** Opened from the receiving-account (collection) settings. */
        COLLECTION_ENTRY,
    }
}
