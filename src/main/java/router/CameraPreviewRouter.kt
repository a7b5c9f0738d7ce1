package router

import java.io.Serializable

/** What the camera screen is opened with (extra "_arg"). */
object CameraPreviewRouter {

    /** The tab the camera screen opens on. */
    enum class EnterPage { SEARCH, SCAN }

    data class Args(val page: EnterPage) : Serializable
}
