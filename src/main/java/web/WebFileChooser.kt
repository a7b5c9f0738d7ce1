package web

import android.net.Uri
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import com.netease.ps.sparrow.activity.ActivityLaunchable

/**
 * Lets a web page pick a file: [showFileChooser] opens the system picker from [launchable] with
 * [REQUEST_CODE], and the host hands the picker's result back through [deliver] or [cancel].
 */
class WebFileChooser(private val launchable: ActivityLaunchable) {

    /** The page's callback while a picker is open; null otherwise. */
    private var pending: ValueCallback<Array<Uri>>? = null

    /**
     * Opens the picker the page asked for. Returns false (and keeps no callback) when there is no
     * callback to answer or the picker cannot be built; a picker still open is answered with null
     * first, as the WebView allows one at a time. [url] is the page that asked.
     */
    @Suppress("UNUSED_PARAMETER")
    fun showFileChooser(url: String, filePathCallback: ValueCallback<Array<Uri>>?, fileChooserParams: WebChromeClient.FileChooserParams?): Boolean {
        if (filePathCallback == null || fileChooserParams == null) {
            return false
        }
        val intent = try {
            fileChooserParams.createIntent()
        } catch (e: Exception) {
            return false
        }
        pending?.onReceiveValue(null)
        pending = filePathCallback
        launchable.startLaunchableActivity(intent, REQUEST_CODE)
        return true
    }

    /**
     * Answers the page with [uris] (null for none). With [finish] the callback is dropped, so
     * later results are ignored.
     */
    fun deliver(uris: Array<Uri>?, finish: Boolean) {
        pending?.onReceiveValue(uris)
        if (finish) {
            pending = null
        }
    }

    /** The user left the picker: the page gets null and the callback is dropped. */
    fun cancel() = deliver(null, true)

    companion object {
        /** The request code the host's onActivityResult routes back here. */
        const val REQUEST_CODE = 1
    }
}
