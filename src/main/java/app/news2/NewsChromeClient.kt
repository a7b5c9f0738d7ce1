package app.news2

import com.netease.buff.widget.view.WebViewUtils
import com.netease.buff.widget.web.model.WebPageInfo
import bookmark.BookmarkManager

class NewsChromeClient(private val fragment: NewsDetailFragment) :
    WebViewUtils.PageInfoChromeClient(null, false, false) {
    override fun onWebPageInfo(webPageInfo: WebPageInfo) {
        super.onWebPageInfo(webPageInfo)

        if (webPageInfo.getFavorite() == true) {
            // Only an explicit true favorite updates the hub for this news id and the parent's
            // icon; false or null does nothing.
            BookmarkManager.get().updateState(fragment.newsId, true, true)
            (fragment.parentFragment as? ArticleDetailFragment)?.updateFavoriteIcon(false)
        }
    }
}
