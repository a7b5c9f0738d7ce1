/*
 * Ties the loading-view web client to its fragment: the fragment is the launchable, and the
 * publicly settable progress field is what currentProgress reports.
 */
package web

import com.netease.buff.widget.view.BuffLoadingView
import com.netease.buff.widget.view.WebViewHelper
import com.netease.ps.sparrow.activity.ActivityLaunchable
import kotlinx.coroutines.CoroutineScope

class LoadingWebViewClient(private val host: WebFragment, loadingView: BuffLoadingView, url: String, scope: CoroutineScope)
    : WebViewHelper.LoadingClient(loadingView, url, null, scope) {
    override fun launchable(): ActivityLaunchable = host
    override fun currentProgress(): Int? = progress
    var progress: Int = 0
}
