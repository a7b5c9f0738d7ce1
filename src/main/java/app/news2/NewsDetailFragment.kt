/*
 * Shows a news article's mobile web page in a WebView, with a loading view, a retry action and
 * back navigation through the WebView history. The news id comes from the arguments set by
 * newInstance, and the page URL is derived from it lazily. onCreateView sets binding, and
 * onViewCreated then configures the WebView and loads the page. onStart and onStop resume and
 * pause the WebView, and onDestroyView destroys it.
 */
package app.news2

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import app.news.NewsUrls
import com.netease.buff.core.BaseFragment
import com.netease.buff.widget.view.WebViewHelper as WebViewUtils
import com.netease.buff.databinding.NewsDetailFragmentBinding
import fragments.BackPressHandler
import pager.PageSelectionListener

class NewsDetailFragment : BaseFragment(), BackPressHandler, PageSelectionListener {
    /**
     * Throws if the arguments are missing or lack "news_id", so instances should be created
     * through newInstance.
     */
    val newsId by lazy { requireArguments().getString("news_id")!! }
    private val url by lazy { NewsUrls.mobileNewsUrl(newsId) }
    /**
     * Reads binding, so each access must come after onCreateView has set it.
     */
    private val loadingState: WebViewUtils.LoadingClient get() = WebViewUtils.LoadingClient(binding.loadingView, url, null, coroutineScope)
    /**
     * Lazy, so a single NewsChromeClient serves both the attachScreen callback and
     * setWebChromeClient.
     */
    private val webClient by lazy { NewsChromeClient(this) }

    /**
     * Each read builds a new LoadingClient through loadingState; it is read once, in setupWebView.
     */
    private val loadingViewModel: WebViewUtils.LoadingClient get() = loadingState
    val webChromeClient: NewsChromeClient get() = webClient

    private lateinit var binding: NewsDetailFragmentBinding

    override fun onBackPressed(): Boolean {
        // Without a view, binding may be unset or belong to a destroyed view, so the back press is
        // left unhandled.
        view ?: return false
        // Returning true consumes the back press by stepping back in the WebView history instead
        // of leaving the fragment.
        if (binding.webView.canGoBack()) {
            binding.webView.goBack()
            return true
        }
        return false
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = NewsDetailFragmentBinding.inflate(inflater, container, false)
        return binding.rootView
    }

    override fun onDestroyView() {
        // The WebView is paused and destroyed before super.onDestroyView, while binding still
        // refers to this view.
        binding.webView.onPause()
        binding.webView.destroy()

        super.onDestroyView()
    }

    override fun onStart() {
        super.onStart()
        binding.webView.onResume()
    }

    override fun onStop() {
        binding.webView.onPause()
        super.onStop()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.loadingView.showLoading()
        binding.loadingView.setOnRetryListener { retryLoad() }

        setupWebView()
    }

    private fun setupWebView() {
        WebViewUtils.setup(binding.webView, true, true)
        // Page info reported through attachScreen goes to the same chrome client's
        // onPageInfoReceived, so favorite syncing runs from there too.
        binding.webView.attachScreen(this, webChromeClient::onPageInfoReceived)

        binding.webView.setWebViewClient(loadingViewModel)
        binding.webView.setWebChromeClient(webChromeClient)

        load()
    }

    private fun load() {
        // History is cleared right after loading, so canGoBack does not lead to pages from an
        // earlier load or retry.
        binding.webView.loadUrl(url)
        binding.webView.clearHistory()
    }

    /**
     * A retry runs a full load, including the history clear, unlike reloadPage, which reloads the
     * current page and keeps its history.
     */
    private fun retryLoad() {
        load()
    }

    fun reloadPage() {
        binding.webView.reload()
    }

    companion object {
        fun newInstance(newsId: String): NewsDetailFragment {
            return NewsDetailFragment().apply {
                arguments = bundleOf("news_id" to newsId)
            }
        }
    }

    /**
     * Page selection changes need no action in this fragment.
     */
    override fun onPageSelected(visible: Boolean) = Unit

    override fun onPageSettled(visible: Boolean) = Unit
}
