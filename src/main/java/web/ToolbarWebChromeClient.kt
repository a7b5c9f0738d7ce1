/*
 * Chrome client that connects toolbar page handling to a WebFragment: it takes its inspection
 * contract from the hosting activity and hands file picking to the fragment's chooser.
 */
package web

import android.net.Uri
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import web.bridge.ContractProvider
import web.bridge.InspectionContract
import com.netease.buff.core.view.ToolbarView
import com.netease.buff.widget.view.WebViewHelper

class ToolbarWebChromeClient(private val fragment: WebFragment, toolbar: ToolbarView, pageTitle: String?) : WebViewHelper.ChromeClient(toolbar, true, true, pageTitle) {
    override fun contract(): InspectionContract? {
        return (fragment.activity as? ContractProvider)?.getContract()
    }

    override fun onShowFileChooser(
        webView: WebView?,
        filePathCallback: ValueCallback<Array<Uri>>?,
        fileChooserParams: WebChromeClient.FileChooserParams?
    ): Boolean {
        // With no current page URL the file request is declined by returning false; otherwise the
        // chooser's own result says whether it took the callback.
        val url = fragment.binding.webView.url ?: return false
        return fragment.fileChooser.showFileChooser(url, filePathCallback, fileChooserParams)
    }
}
