/*
 * Extends the shared chrome client for a news page. When page info marks the page as a favorite,
 * it sets the news bookmark state and asks an enclosing ArticleDetailFragment to refresh its
 * favorite icon.
 */
package app.news2

import com.netease.buff.widget.view.WebViewHelper
import com.netease.buff.widget.web.model.WebPageInfo
import bookmark.BookmarkManager

class NewsChromeClient(private val fragment: NewsDetailFragment) :
    WebViewHelper.ChromeClient(null, false, false) {
    override fun onPageInfoReceived(webPageInfo: WebPageInfo) {
        super.onPageInfoReceived(webPageInfo)

        // Only an explicit true acts. False or null leaves the bookmark state unchanged, and a
        // parent of any other type is skipped by the safe cast.
        if (webPageInfo.favorite == true) {
            BookmarkManager.get().updateState(fragment.newsId, true, true)
            (fragment.parentFragment as? ArticleDetailFragment)?.updateFavoriteIcon(false)
        }
    }
}
