/*
 * Hosts a web view that shows either a remote URL or inline HTML from the launching intent. Its
 * toolbar colours follow a Theme, and it carries optional share, bookmark and jump-entry controls.
 * onCreate reads the extras, colours the toolbar and starts initWebView, which resolves the URL
 * through the overridable getUrlAsync, installs the clients and calls loadContent. When the page
 * reports a WebPageInfo, WebChromeHandler passes it to bindPageInfo, which stores it in pageInfo
 * and shows or hides each control. Bookmark state is kept by BookmarkManager; this activity
 * registers a listener that redraws the icon and removes it in onDestroy.
 */
package com.netease.buff.entry

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import com.netease.buff.core.BuffActivity
import bookmark.BookmarkListener
import bookmark.BookmarkManager
import com.netease.buff.core.view.ToolbarView
import com.netease.buff.widget.util.share.Share
import com.netease.buff.widget.web.model.WebPageInfo
import com.netease.ps.sparrow.activity.ActivityLaunchable
import hosts.BuffHosts
import com.netease.buff.databinding.ActivityWebBinding
import graphics.BookmarkDrawable
import res.Colors
import res.Drawables
import res.Strings
import sv.ValueProvider
import utils.applyDarkTheme
import utils.clicks
import extensions.exhaustive
import utils.fadeIn
import extensions.getColorCompat
import extensions.hide
import utils.launchOnUi
import util.launchable
import extensions.show
import web.WebFileChooser
import com.netease.buff.widget.view.WebViewHelper

open class WebActivity : BuffActivity() {

    /**
     * Chooses both the activity class that createIntent launches and the toolbar tint and web
     * background set in onCreate; each constant carries a string value for ValueProvider.
     */
    enum class Theme(override val value: String): ValueProvider {
        NORMAL("normal"),
        GOODS_DETAILS("item_detail")
    }

    protected lateinit var binding: ActivityWebBinding
    protected var url: String? = null

    /**
     * The non-null assertion makes a missing "title" extra throw NullPointerException on first
     * access, which onCreate catches in order to finish the activity.
     */
    private val title by lazy { intent.getStringExtra("title")!! }
    private val data by lazy { intent.getStringExtra("data") }
    /**
     * These extra keys must match those written by createIntent; "l" and "toi" are the keys for
     * autoLogin and tradeOfferId.
     */
    private val autoLogin: Boolean by lazy { intent.getBooleanExtra("l", false) }
    private val syncTitle: Boolean by lazy { intent.getBooleanExtra("sync_title", true) }
    private val tradeOfferId: String? by lazy { intent.getStringExtra("toi") }
    private val configuringDarkTheme by lazy { intent.getBooleanExtra("configuring_dark_theme", false) }

    /**
     * Read back as a Serializable; an absent or non-Theme extra falls back to NORMAL.
     */
    val theme: Theme by lazy { intent.getSerializableExtra("theme") as? Theme ?: Theme.NORMAL }

    private val webViewParams by lazy { WebFileChooser(this) }
    /**
     * Built once on first use, which happens in initWebView after url has been resolved, so it
     * captures that URL, or "" when inline data is loaded. Later retries reuse the same client and
     * URL.
     */
    private val loadingViewParams by lazy { WebViewHelper.LoadingClient(binding.loadingView, url ?: "", tradeOfferId, this) }
    /**
     * First touched by the method reference in onCreate, after the binding already exists.
     */
    private val chromeClient by lazy { WebChromeHandler(binding.toolbar, autoLogin, syncTitle) }

    /**
     * Latest info reported by the page; the bookmark listener compares incoming ids against its
     * bookmarkId.
     */
    private var pageInfo: WebPageInfo? = null
    private val bookmarkListener = object: BookmarkListener {
        override fun onBookmarkAdded(id: String) {
            // Events for any other bookmark id are ignored, as are all events that arrive before
            // the page has reported a bookmark id.
            if (id != pageInfo?.bookmarkId) return
            val info = this@WebActivity.pageInfo ?: return
            val infoId = info.bookmarkId ?: return
            updateBookmarkState(infoId, true)
        }

        override fun onBookmarkRemoved(id: String) {
            if (id != pageInfo?.bookmarkId) return
            val info = this@WebActivity.pageInfo ?: return
            val infoId = info.bookmarkId ?: return
            // updateBookmarkState rereads isBookmarked, so passing the id serves removed events
            // just as it serves added ones.
            updateBookmarkState(infoId, true)
        }
    }

    override val pvTitleRes: Int = Strings.webPage

    /**
     * Subclasses override this to compute the URL. Throwing PrepareUrlException makes initWebView
     * show the message with a retry action. The default returns the intent's url, or null so that
     * inline data is used.
     */
    @Throws(PrepareUrlException::class)
    open suspend fun getUrlAsync(): String? = url

    /**
     * One drawable instance is created and reused each time the bookmarked state is shown.
     */
    private val bookmarkDrawable by lazy { BookmarkDrawable.create(resources) }

    /**
     * Asks BookmarkManager for the current state instead of relying on a stored flag. anim is
     * false on the first bind and true when the listener reacts to an event.
     */
    fun updateBookmarkState(id: String, anim: Boolean = true) {
        val bookmarked = BookmarkManager.get().isBookmarked(id)
        val viewBinding = binding
        if (bookmarked) {
            val drawable = bookmarkDrawable
            drawable.showBookmarked(anim)
            viewBinding.bookmark.setImageDrawable(drawable)
        } else {
            viewBinding.bookmark.setImageResource(Drawables.bookmarkOutline)
        }
    }

    private fun toggleBookmark(id: String) {
        // Flips the stored state only; the icon is redrawn by updateBookmarkState, which this
        // method does not call.
        BookmarkManager.get().setBookmarked(id, !BookmarkManager.get().isBookmarked(id), true)
    }

    /**
     * Reserves space at the title's end equal to the button's width. The width is only measured
     * after layout, which is why the callers post this.
     */
    private fun alignToolbarToBookmark() {
        binding.toolbar.setTitleEndPadding(binding.bookmark.width)
    }

    private fun alignToolbarToShare() {
        binding.toolbar.setTitleEndPadding(binding.share.width)
    }

    /**
     * With no url, the intent's data is loaded as UTF-8 HTML against the current host's base URL,
     * or an empty page when data is also null. Once the URL is known, this is also the retry
     * action.
     */
    fun loadContent() {
        val ind = binding
        val url = url
        if (url == null) {
            ind.webView.loadDataWithBaseURL(BuffHosts.current().baseUrl, data ?: "", "text/html", "UTF-8", null)
        } else {
            ind.webView.loadUrl(url)
        }
        // Clears the back history after every load, including retries, so canGoBack in
        // onBackPressed only counts navigation made after this load.
        ind.webView.clearHistory()
    }

    /**
     * Called for each WebPageInfo the page reports. Each of the three controls is shown and wired
     * when its field is present and hidden otherwise, so a later info without that field hides the
     * control again.
     */
    private fun bindPageInfo(info: WebPageInfo) {
        pageInfo = info

        val shareData = info.shareData
        if (shareData != null) {
            binding.share.show()
            // This tint depends only on the toolbar's game theme, not on theme, and replaces the
            // colour set on share in onCreate.
            if (binding.toolbar.inGameTheme) {
                binding.share.setColorFilter(getColorCompat(Colors.toolbarTintOnDark))
            } else {
                binding.share.setColorFilter(getColorCompat(Colors.toolbarTint))
            }
            binding.share.fadeIn()
            binding.share.clicks {
                Share.share(binding.share, WebViewHelper.getShareSource(binding.webView.url), shareData.title, shareData.desc, shareData.thumbnail, shareData.url)
            }
            // Posted so the width is read after the newly shown button has been laid out.
            binding.share.post(::alignToolbarToShare)
        } else {
            binding.share.hide()
        }
        val id = info.bookmarkId
        if (id != null) {
            binding.bookmark.show()
            // No animation on first display, since fadeIn provides the entrance.
            updateBookmarkState(id, false)
            binding.bookmark.fadeIn()
            binding.bookmark.clicks {
                toggleBookmark(id)
            }
            // Listener callbacks only act on ids that match pageInfo, which was set at the top of
            // this method.
            BookmarkManager.get().addListener(bookmarkListener)
            // Follows Bookmark's width ("Bookmarked" is wider than "Bookmark"), posted after each layout that changes it.
            binding.bookmark.addOnLayoutChangeListener { v, _, _, _, _, _, _, _, _ -> v.post(::alignToolbarToBookmark) }
        } else {
            binding.bookmark.hide()
        }
        if (info.jumpEntry != null) {
            binding.jumpEntry.show()
            binding.jumpEntry.text = info.jumpEntry.text
            binding.jumpEntry.clicks {
                // A click does nothing when the jump entry has text but no entry to launch.
                val entry = info.jumpEntry.entry
                if (entry != null) {
                    entry.launch(this@WebActivity.launchable)
                }
            }
        } else {
            binding.jumpEntry.hide()
        }
    }

    /**
     * Order matters: the binding must exist before any lazy that reads it, and url is read from
     * the intent before initWebView can replace it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityWebBinding.inflate(layoutInflater)
        setContentView(binding.root)
        url = intent.getStringExtra("url")
        // Leave when the required extras are missing
        try {
            // Touching the lazies forces the non-null assertion on title; data may be null here
            // without throwing.
            title
            data
        } catch (e: NullPointerException) {
            finish()
            return
        }
        pvTitle = title

        // For example, a "BUFF" title with syncTitle false shows the logo icon and an empty title
        // text; every other case shows the title text.
        if (title == "BUFF" && !syncTitle) {
            binding.logoIcon.show()
            binding.toolbar.setTitle("")
        } else {
            binding.toolbar.setTitle(title)
        }

        // NORMAL uses the on-dark tint only when the toolbar is in game theme, and GOODS_DETAILS
        // always uses it. The result tints the title, drawer icon, bookmark, share and logo alike.
        val titleColor = when (theme) {
            Theme.NORMAL -> {
                if (binding.toolbar.inGameTheme) {
                    getColorCompat(Colors.toolbarTintOnDark)
                } else {
                    getColorCompat(Colors.toolbarTint)
                }
            }
            Theme.GOODS_DETAILS -> getColorCompat(Colors.toolbarTintOnDark)
        }
        binding.toolbar.setTitleColor(titleColor)
        binding.toolbar.setDrawerIconColor(titleColor)
        binding.bookmark.setColorFilter(titleColor)
        binding.share.setColorFilter(titleColor)
        binding.logoIcon.setColorFilter(titleColor)
        when (theme) {
            Theme.NORMAL -> {
                binding.webView.setBackgroundColor(getColorCompat(Colors.webBackground))
            }
            Theme.GOODS_DETAILS -> {
                binding.webView.setBackgroundColor(getColorCompat(Colors.webBackgroundGoodsDetails))
            }
        }.exhaustive

        // The bound reference creates chromeClient here, so page info passed through it reaches
        // bindPageInfo.
        binding.webView.attachScreen(this, chromeClient::onPageInfoReceived)
        initWebView()

    }

    override fun onDestroy() {
        // Unregisters before the web view is torn down, so bookmark events stop reaching this
        // screen's views.
        BookmarkManager.get().removeListener(bookmarkListener)
        binding.webView.onPause()
        binding.webView.destroy()
        super.onDestroy()
    }

    override fun onPause() {
        binding.webView.onPause()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        binding.webView.onResume()
    }

    /**
     * Open for subclasses; it is also its own retry action when URL preparation fails.
     */
    open fun initWebView() {
        launchOnUi {
            binding.loadingView.loading()
            try {
                url = getUrlAsync()
            } catch (e: PrepareUrlException) {
                // This retry reruns the whole setup, including getUrlAsync; an exception with no
                // message shows an empty failure text.
                binding.loadingView.setOnRetryListener { initWebView() }
                binding.loadingView.setFailed(e.message ?: "")
                return@launchOnUi
            }
            // Nothing to show, because there is neither a URL nor inline data.
            if (url == null && data == null) {
                finish()
                return@launchOnUi
            }
            // Once the URL is known, retry only reloads content instead of resolving the URL
            // again.
            binding.loadingView.setOnRetryListener { loadContent() }
            WebViewHelper.setup(binding.webView, autoLogin)
            if (configuringDarkTheme) binding.webView.applyDarkTheme()
            // Both clients are installed before loadContent, so the first load already goes
            // through the loading client.
            binding.webView.webViewClient = loadingViewParams
            binding.webView.webChromeClient = chromeClient
            loadContent()
        }
    }

    /**
     * Inner so it can reach bindPageInfo, binding and webViewParams. It hands syncTitle before
     * autoLogin to ChromeClient, the reverse of its own parameter order.
     */
    inner class WebChromeHandler(view: ToolbarView, autoLogin: Boolean, syncTitle: Boolean): WebViewHelper.ChromeClient(view, syncTitle, autoLogin) {
        override fun onPageInfoReceived(info: WebPageInfo) {
            super.onPageInfoReceived(info)
            bindPageInfo(info)
        }

        override fun onShowFileChooser(webView: WebView?, filePathCallback: ValueCallback<Array<Uri>>?, fileChooserParams: WebChromeClient.FileChooserParams?): Boolean {
            // Without a current page URL, no chooser is shown and false is returned; otherwise
            // WebFileChooser's showFileChooser supplies the return value.
            val url = binding.webView.url ?: return false
            return webViewParams.showFileChooser(url, filePathCallback, fileChooserParams)
        }
    }

    /**
     * Carries the text that the loading view shows in its failed state.
     */
    class PrepareUrlException(override val message: String?): Exception()

    /**
     * Request code 1 is handled as the file chooser's result, and every other code goes to the
     * superclass.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        when (requestCode) {
            1 -> when (resultCode) {
                Activity.RESULT_OK -> {
                    // A picked URI is delivered as a one-element array only when it has a path; a
                    // result with no data, or a URI without a path, delivers null.
                    webViewParams.deliver(intent?.data?.let { uri ->
                        if (uri.path != null) {
                            arrayOf(uri)
                        } else {
                            null
                        }
                    }, true)
                }
                // Cancel gets its own call, and any other result code delivers null, the same as a
                // pick without a path.
                Activity.RESULT_CANCELED -> webViewParams.cancel()
                else -> webViewParams.deliver(null, true)
            }
            else -> super.onActivityResult(requestCode, resultCode, intent)
        }
    }

    override fun onBackPressed() {
        // Back navigates within the web view first and closes the screen only when it has no
        // history left.
        if (binding.webView.canGoBack()) {
            binding.webView.goBack()
        } else {
            super.onBackPressed()
        }
    }

    companion object {

        /**
         * The theme selects the activity class, so GOODS_DETAILS opens
         * WebGoodsDetailsThemeActivity. The url, data and tradeOfferId strings are put only when
         * non-null, so the null checks in onCreate, initWebView and loadContent see them as
         * absent.
         */
        fun createIntent(context: Context, url: String?, title: String, autoLogin: Boolean = true, data: String? = null, syncTitle: Boolean = true, tradeOfferId: String? = null, theme: Theme = Theme.NORMAL, configuringDarkTheme: Boolean = false): Intent {
            val intent = when (theme) {
                Theme.NORMAL -> Intent(context, WebActivity::class.java)
                Theme.GOODS_DETAILS -> Intent(context, WebGoodsDetailsThemeActivity::class.java)
            }
            if (url != null) intent.putExtra("url", url)
            intent.putExtra("title", title)
            if (data != null) intent.putExtra("data", data)
            intent.putExtra("l", autoLogin)
            intent.putExtra("sync_title", syncTitle)
            intent.putExtra("theme", theme)
            intent.putExtra("configuring_dark_theme", configuringDarkTheme)
            if (tradeOfferId != null) intent.putExtra("toi", tradeOfferId)
            return intent
        }

        fun launch(launcher: ActivityLaunchable, requestCode: Int? = null, url: String?, title: String, autoLogin: Boolean = true, data: String? = null, syncTitle: Boolean = true, tradeOfferId: String? = null, configuringDarkTheme: Boolean = false) {
            // Passes no theme, so this always builds a NORMAL intent for WebActivity; a null
            // requestCode is passed on to the launcher unchanged.
            launcher.startLaunchableActivity(createIntent(launcher.getLaunchableContext(), url, title, autoLogin, data, syncTitle, tradeOfferId, configuringDarkTheme = configuringDarkTheme), requestCode)
        }

        /**
         * Opens [url] under [title]. [doWebRouting] says whether the page's links may open app
         * screens; this web view keeps every link in the page, so both open it the same way.
         */
        @Suppress("UNUSED_PARAMETER")
        fun startWebView(launcher: ActivityLaunchable, title: String, url: String?, doWebRouting: Boolean = true) =
            launch(launcher, url = url, title = title)

    }

}
