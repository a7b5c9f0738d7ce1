package helper

import android.view.View
import com.netease.buff.core.BuffActivity
import com.netease.buff.core.network.MessageResult
import extensions.gone
import extensions.show

/**
 * Switches a page between loading, its content and the empty view; [onLoad] fetches the page.
 */
abstract class LoadingHelper(
    private val loadingView: View,
    private val refreshView: View?,
    private val contentViews: List<View>,
    private val emptyView: View?
) {

    /** Fetches the page; it ends with [showContent] or [showFailure]. */
    abstract fun onLoad()

    /** Shows the loading view and fetches the page. */
    fun showLoading() {
        loadingView.show()
        refreshView?.gone()
        contentViews.forEach { it.gone() }
        emptyView?.gone()
        onLoad()
    }

    /** Shows the content. */
    fun showContent() {
        loadingView.gone()
        refreshView?.show()
        contentViews.forEach { it.show() }
        emptyView?.gone()
    }

    /** Shows the empty view in place of the content. */
    fun showEmpty() {
        loadingView.gone()
        contentViews.forEach { it.gone() }
        emptyView?.show()
    }

    /** Tells of a failed fetch; the content stays as it was. */
    fun showFailure(result: MessageResult<*>) {
        loadingView.gone()
        BuffActivity.toast(loadingView.context, result.message, 1)
    }
}
