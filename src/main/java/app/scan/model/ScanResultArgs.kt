/*
 * Serializable bundle of scan result values; only mode is required, and every other field defaults
 * to null.
 */
package app.scan.model

import java.io.Serializable

data class ScanResultArgs(
    val mode: SortType,
    val itemId: String? = null,
    val rememberDaysText: String? = null,
    val receiverNickname: String? = null,
    val amount: String? = null,
    val fee: String? = null,
    val total: String? = null,
    val url: String? = null,
    val message: String? = null
) : Serializable
