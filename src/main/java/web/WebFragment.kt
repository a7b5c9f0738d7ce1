/*
 * Shows one web page in a fragment, with URL, title, toolbar visibility and dark theme passed in
 * the arguments by newInstance. The first onStart after a view is made styles the toolbar and
 * loading view, builds both clients and loads the page; onDestroyView tears the WebView down and
 * clears the flag so a later view is set up again. Back presses walk WebView history, and activity
 * results either rerun page JavaScript or finish a pending file choice.
 */
package web

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.lifecycle.lifecycleScope
import com.netease.buff.core.BaseFragment
import com.netease.buff.core.CoreSingleton
import com.netease.buff.widget.view.WebViewHelper
import com.netease.buff.databinding.FragmentWebBinding
import app.resources.ColorRes
import resources.DrawableIds
import util.colorOf
import util.drawableOf
import extensions.hide
import util.removeFromParent
import utils.applyDarkTheme
import extensions.show
import android.webkit.WebView

class WebFragment : BaseFragment() {
    companion object {
        fun newInstance(url: String, title: String, showToolbar: Boolean = true, configuringDarkTheme: Boolean = false): WebFragment {
            return WebFragment().apply {
                arguments = bundleOf("u" to url, "t" to title, "show_toolbar" to showToolbar, "configuring_dark_theme" to configuringDarkTheme)
            }
        }
    }

    private val url: String? by lazy {
        arguments?.getString("u")
    }

    private val title: String? by lazy {
        arguments?.getString("t")
    }

    val showToolbar: Boolean by lazy {
        // The true fallback applies only when there are no arguments at all; with arguments
        // lacking the key, getBoolean returns false.
        arguments?.getBoolean("show_toolbar") ?: true
    }

    private val configuringDarkTheme: Boolean by lazy {
        arguments?.getBoolean("configuring_dark_theme") ?: false
    }

    /**
     * onStart runs again each time the fragment is restarted; this flag keeps setup and the first
     * load to one time per view.
     */
    private var started = false

    internal lateinit var binding: FragmentWebBinding

    /**
     * Created on first use and kept for the fragment's life, so a choice started from
     * onShowFileChooser is finished by the same instance in onActivityResult.
     */
    internal val fileChooser by lazy { WebFileChooser(this) }

    /**
     * Made in setupWebView for each view, from that view's loading view and toolbar.
     */
    lateinit var webViewClient: LoadingWebViewClient
        private set

    lateinit var chromeClient: ToolbarWebChromeClient
        private set

    private fun setupWebView() {
        webViewClient = LoadingWebViewClient(this, binding.loadingView, url ?: "", coroutineScope)
        chromeClient = ToolbarWebChromeClient(this, binding.toolbar, url)
        WebViewHelper.setup(binding.webView, true)
        binding.webView.attachScreen(this, chromeClient::onPageInfoReceived, inspection = chromeClient::contract)
        if (configuringDarkTheme) binding.webView.applyDarkTheme()
        binding.webView.setWebViewClient(webViewClient)
        binding.webView.setWebChromeClient(chromeClient)
        // Loading comes last so the first page reports through both clients set above.
        load()
    }

    fun fixHorizontalScrollConflicts(viewGroup: ViewGroup) {
        // launchWhenResumed holds the work until the fragment is resumed, so it runs against the
        // binding present then, not at call time.
        lifecycleScope.launchWhenResumed {
            binding.webView.fixHorizontalScrollConflicts(viewGroup)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            // Result of a page opened from the web content
            0 -> {
                if (resultCode == Activity.RESULT_OK) {
                    if (data != null) {
                        val page = data.getStringExtra("page")
                        if (page != null) {
                            if (page == "feedback") {
                                // Only an OK result whose page extra is feedback reruns the page's
                                // reloadData; the empty callback drops the script's return value.
                                binding.webView.evaluateJavascript("javascript:reloadData()") {
                                }
                            }
                        }
                    }
                }
            }
            // Result of the file chooser
            1 -> {
                if (resultCode == Activity.RESULT_OK) {
                    // Only a returned Uri with a non-null path is passed on, as a one-element
                    // array; otherwise null is delivered.
                    val uris = data?.data?.takeIf { it.path != null }?.let { arrayOf(it) }
                    fileChooser.deliver(uris, true)
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    fileChooser.cancel()
                } else {
                    // Any result code besides OK and CANCELED delivers null instead of cancelling.
                    fileChooser.deliver(null, true)
                }
            }
            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentWebBinding.inflate(layoutInflater, container, false)
        return binding.root
    }

    override fun onResume() {
        super.onResume()
        // The WebView resumes after the fragment and pauses before it, so it is active only while
        // the fragment is resumed.
        binding.webView.onResume()
    }

    override fun onPause() {
        binding.webView.onPause()
        super.onPause()
    }

    override fun onStart() {
        super.onStart()
        if (!started) {
            started = true
            // With neither URL nor title the host activity is closed; started is already true, so
            // later starts skip this block.
            if (url.isNullOrBlank() && title.isNullOrBlank()) {
                activity.finish()
                return
            }
            activity.pvTitle = title
            if (showToolbar) {
                binding.toolbar.show()
                binding.toolbar.title = title.toString()
            } else {
                binding.toolbar.hide()
            }
            binding.loadingView.showLoading()
            binding.loadingView.setOnRetryListener {
                load()
            }
            val tint = colorOf(ColorRes.toolbarTint)
            binding.toolbar.setTitleColor(tint)
            binding.toolbar.setDrawerIconColor(tint)
            binding.toolbar.drawerIconView.setImageDrawable(drawableOf(DrawableIds.drawerIcon))
            binding.icon.setColorFilter(tint)
            binding.webView.setBackgroundColor(colorOf(ColorRes.webBackground))
            setupWebView()
        }
    }

    private fun load() {
        CoreSingleton
        // Clearing history on each load, including retries, keeps onBackPressed from walking back
        // to pages from earlier loads.
        binding.webView.loadUrl(url ?: "")
        binding.webView.clearHistory()
    }

    override fun onBackPressed(): Boolean {
        // True means the WebView consumed the back press by going back one page; false leaves it
        // to the caller.
        return if (binding.webView.canGoBack()) {
            binding.webView.goBack()
            true
        } else {
            false
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Resetting the flag makes the next view's onStart run setup and the first load again.
        started = false
        binding.webView.stopLoading()
        // The WebView is stopped and detached before destroy, the order Android expects when
        // destroying a WebView.
        binding.webView.removeFromParent()
        binding.webView.removeAllViews()
        binding.webView.destroy()
    }
}
