/*
 * Opens the trade mismatch help page in WebActivity, using the URL from ApiEndpoints and a
 * localized title, launched through the given ActivityLaunchable.
 */
package app.jaltavik

import android.content.res.Resources
import app.endpoints.ApiEndpoints
import resources.ResourceIds
import com.netease.buff.entry.WebActivity
import com.netease.ps.sparrow.activity.ActivityLaunchable

/**
 * Action to open the trade mismatch help page in a web view.
 */
internal class JaltaVikOpenWebAction(
    private val launchable: ActivityLaunchable,
    private val resources: Resources
) : kotlin.jvm.functions.Function0<kotlin.Unit> {
    override fun invoke() {
        launchWebPage()
    }

    private fun launchWebPage() {
        // The URL is looked up on each invoke, not stored.
        val url = ApiEndpoints.helpTradeMismatch()
        val title = resources.getString(ResourceIds.helpTradeMismatchTitle)
        WebActivity.launch(launchable, url = url, title = title)
    }
}
