package screenshot

import java.io.Serializable

/**
 * What the screenshot page hands back: the URL of the screenshot just uploaded ([url]) and the
 * one it was opened with ([previousUrl]).
 */
data class ScreenShotResult(
    val url: String?,
    val previousUrl: String?
) : Serializable
