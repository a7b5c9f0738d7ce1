package router

import android.content.Context
import android.content.Intent
import java.io.Serializable

/** What the camera screen is opened with (extra "_arg"). */
object CameraPreviewRouter {

    /** The tab the camera screen opens on. */
    enum class EnterPage { SEARCH, SCAN }

    data class Args(val page: EnterPage) : Serializable

    /** The camera screen opening on [page]. */
    fun createIntent(context: Context, page: EnterPage): Intent =
        Intent().setClassName(context, "com.netease.buff.image_recognition.ui.CameraPreviewActivity")
            .putExtra("_arg", Args(page))
}
