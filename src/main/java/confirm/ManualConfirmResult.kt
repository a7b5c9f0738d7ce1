package confirm

import java.io.Serializable

/**
 * What a manual-confirmation screen hands back (extra "_result"): whether the confirmation went
 * through.
 */
data class ManualConfirmResult(val success: Boolean) : Serializable
