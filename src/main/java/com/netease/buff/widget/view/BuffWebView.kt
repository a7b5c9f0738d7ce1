package com.netease.buff.widget.view

import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import android.webkit.WebView
import callback.ApiCallbacks
import com.netease.buff.widget.web.WebInterface
import com.netease.buff.widget.web.model.WebAuctionBidPriceInfo
import com.netease.buff.widget.web.model.WebPageInfo
import com.netease.ps.sparrow.activity.ActivityLaunchable
import web.bridge.InspectionContract
import web.bridge.WebViewContract

/**
 * A web view that can hold work until its page has loaded: [runWhenLoaded] runs a block at once
 * when the page is loaded, else keeps it until [onPageLoaded] (called by the web view client when
 * the page finishes). It carries the app's JS bridge ([webInterface]).
 */
class BuffWebView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : WebView(context, attrs, defStyleAttr) {

    private var loaded = false

    private val pending = mutableListOf<() -> Unit>()

    /**
     * The JS bridge, on every page as `window.[JS_INTERFACE_NAME]`: a page gets a one-time token
     * with `prompt` (the chrome client, [WebViewHelper.ChromeClient], registers it) and calls
     * `call(token, data)`. It answers nothing until the owner sets its contract.
     */
    val webInterface = WebInterface()

    init {
        addJavascriptInterface(webInterface, JS_INTERFACE_NAME)
    }

    /** Runs [block] once the page has loaded; at once when it already has. */
    fun runWhenLoaded(block: () -> Unit) {
        if (loaded) block() else pending.add(block)
    }

    /** The page has loaded: runs the blocks that waited for it, in order. */
    fun onPageLoaded() {
        loaded = true
        val blocks = pending.toList()
        pending.clear()
        blocks.forEach { it() }
    }

    override fun loadUrl(url: String) {
        loaded = false
        super.loadUrl(url)
    }

    companion object {
        /** The name a page finds the JS bridge under. */
        const val JS_INTERFACE_NAME = "WebInterface"
    }

    /**
     * Lends the JS bridge this page's screen, shown by [launchable]: the page info and auction bids
     * that the page sends (on a bridge thread) reach [onPageInfo] and [onBidPrice] on the main
     * thread; [inspection] is the cloud-inspection screen, when there is one.
     */
    fun attachScreen(
        launchable: ActivityLaunchable,
        onPageInfo: (WebPageInfo) -> Unit,
        onBidPrice: (WebAuctionBidPriceInfo) -> Unit = {},
        inspection: () -> InspectionContract? = { null },
    ) {
        val page = this
        val screen = object : WebViewContract() {
            override val webView: WebView get() = page
            override fun getLaunchableContext(): Context = launchable.launchableContext
            override fun startLaunchableActivity(intent: Intent, requestCode: Int?) =
                launchable.startLaunchableActivity(intent, requestCode)
            override fun onPageInfo(webPageInfo: WebPageInfo) {
                post { onPageInfo(webPageInfo) }
            }
            override fun onAuctionBidPrice(webAuctionBidPriceInfo: WebAuctionBidPriceInfo) {
                post { onBidPrice(webAuctionBidPriceInfo) }
            }
        }
        webInterface.contract = object : ApiCallbacks {
            override fun webViewContract(): WebViewContract = screen
            override fun inspectionContract(): InspectionContract? = inspection()
        }
    }
}
