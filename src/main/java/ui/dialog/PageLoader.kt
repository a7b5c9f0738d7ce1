/*
 * Switches a screen between loading, content, empty and failure states. It works across a
 * full-screen loading view, an optional swipe-refresh container, the content views and an optional
 * empty view. startLoading puts up the loading view and calls the subclass's loadData, which is
 * expected to end in showContent, showEmpty or showFailure. A pull to refresh reruns loadData
 * through onRetry, and PageLoaderDelegate lets a paging adapter drive the same calls.
 */
package ui.dialog

import android.content.Context
import android.view.View
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.paging.PagingView
import com.netease.buff.core.BuffActivity
import com.netease.buff.core.network.MessageResult
import com.netease.buff.widget.view.BuffLoadingView
import utils.fadeIn
import utils.fadeOut
import extensions.hide
import extensions.show
import api.BaseResponse

abstract class PageLoader (val loadingView: BuffLoadingView, val refreshView: SwipeRefreshLayout?,
                       val contentViews: List<View>, val emptyView: View?
) {

    /**
     * Wraps the single optional content view in a list; null gives an empty list, so only the
     * other views change state.
     */
    constructor(loadingView: BuffLoadingView, refreshView: SwipeRefreshLayout?, emptyView: View?, contentView: View? = null)
            : this(loadingView, refreshView, contentViews = (contentView?.let { listOf(it) } ?: listOf()), emptyView = emptyView)

    /**
     * Forwards PagingView callbacks. hideLoading, which the paging adapter calls when the first page
     * has no item, maps to showEmpty.
     */
    abstract class PageLoaderDelegate (override val context: Context, val pageLoader: PageLoader): PagingView {

        open override fun showLoading() {
            pageLoader.showLoading()
        }

        open override fun onMessageResult(messageResult: MessageResult<BaseResponse>) {
            pageLoader.showFailure(messageResult)
        }

        open override fun hideLoading() {
            pageLoader.showEmpty()
        }

    }

    abstract fun loadData()

    /**
     * Shows the refresh view with its spinner stopped and every content view, and hides emptyView.
     */
    open fun showContent() {
        loadingView.setDone()
        emptyView?.hide()
        refreshView?.let {
            it.show()
            it.isRefreshing = false
        }
        for (v in contentViews) {
            v.show()
        }
    }

    fun showEmpty() {
        loadingView.setDone()
        emptyView?.fadeIn()
        refreshView?.let {
            it.show()
            it.isRefreshing = false
        }
        for (v in contentViews) {
            v.hide()
        }
    }

    /**
     * While the loading view is still in LOADING, the failure is shown there with a retry that
     * runs startLoading again, and content is hidden. Otherwise, as after a refresh, content stays
     * and a toast shows the message unless it was handled globally.
     */
    open fun showFailure(messageResult: MessageResult<BaseResponse>) {
        when (loadingView.state) {
            BuffLoadingView.State.LOADING -> {
                loadingView.setOnRetryListener {
                    startLoading()
                }
                loadingView.setFailed(messageResult)
                for (v in contentViews) {
                    v.hide()
                }
            }
            else -> {
                if (!messageResult.handledGlobally) {
                    BuffActivity.toast(loadingView.context, messageResult.message, 1)
                }
            }
        }
        refreshView?.let {
            it.show()
            it.isRefreshing = false
        }
    }

    /**
     * Without a refresh view the content views fade in; with one, they are shown at once alongside
     * it.
     */
    open fun showLoading() {
        loadingView.setDone()
        emptyView?.fadeOut()
        refreshView?.let {
            it.show()
            it.isRefreshing = false
            for (v in contentViews) {
                v.show()
            }
        } ?: run {
            for (v in contentViews) {
                v.fadeIn()
            }
        }
    }

    open fun onRetry() {
        loadData()
    }

    /**
     * The refresh listener is set here, so pull to refresh reaches onRetry only after a first
     * startLoading.
     */
    fun startLoading() {
        loadingView.setLoading()
        refreshView?.let {
            it.hide()
            it.setOnRefreshListener(this::onRetry)
        }
        for (v in contentViews) {
            v.hide()
        }
        emptyView?.hide()
        loadData()
    }
}
