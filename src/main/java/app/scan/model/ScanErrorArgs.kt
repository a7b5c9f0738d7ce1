/*
 * Serializable holder for an optional scan error message, which is null by default.
 */
package app.scan.model

import java.io.Serializable

data class ScanErrorArgs(
    val message: String? = null
) : Serializable
