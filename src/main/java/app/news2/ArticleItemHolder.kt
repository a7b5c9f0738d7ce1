/*
 * Binds one news article row in a paging list. A click opens the article detail and, when a parent
 * page name is set, marks and logs the clicked position. The article's layout type then picks
 * which of two item views is shown and rendered, and the other view is hidden. searchText is
 * forwarded to both renderers.
 */
package app.news2

import com.netease.buff.core.router.NewsRouter
import app.paging.PagingViewHolder
import news.ArticleNavigator
import com.netease.buff.news.model.BuffNews
import com.netease.ps.sparrow.activity.ActivityLaunchable
import com.netease.buff.databinding.ArticleItemBinding
import com.netease.buff.news.model.ArticleLayoutType
import views.buffClick
import extensions.hide
import extensions.show

class ArticleItemHolder(
    private val launchable: ActivityLaunchable,
    val binding: ArticleItemBinding,
    private val authorClickable: Boolean = true,
    private val parentPageName: String? = null,
    private val allowShowOnTopIcon: Boolean = false
) : PagingViewHolder<BuffNews>(binding.root) {

    /**
     * Read only inside bind, so a new value shows after the row is bound again.
     */
    var searchText: String? = null

    override fun bind(position: Int, item: BuffNews) {
        // The listener is replaced on every bind, so it always captures this row's current item
        // and position.
        binding.container.buffClick {
            NewsRouter.open(launchable, id = item.id, contentType = NewsRouter.ArticleDetailTab.CONTENT)

            // Click position is only reported when the hosting page is known
            parentPageName?.let {
                ArticleNavigator.markClicked(launchable.launchableContext, parentPageName, position)
                ArticleNavigator.logAction(launchable.launchableContext, parentPageName, position, ArticleNavigator.ClickSource.TAP)
            }
        }
        // Because holders are reused, each branch shows the root and hides the other view; other
        // layout types change nothing and keep the views from the previous bind.
        when (item.layoutType) {
            ArticleLayoutType.LARGE_PICTURE, ArticleLayoutType.TRIPLE_PICTURE -> {
                binding.root.show()
                binding.articleSmallPictureItemView.hide()
                binding.articleLargeAndTriplePictureItemView.show()
                // Only the large and triple-picture view receives authorClickable; the
                // small-picture renderer is not given it.
                binding.articleLargeAndTriplePictureItemView.render(
                    position,
                    item,
                    authorClickable,
                    parentPageName,
                    searchText,
                    allowShowOnTopIcon
                )
            }

            ArticleLayoutType.SMALL_PICTURE -> {
                binding.root.show()
                binding.articleLargeAndTriplePictureItemView.hide()
                binding.articleSmallPictureItemView.show()
                binding.articleSmallPictureItemView.render(
                    position,
                    item,
                    parentPageName,
                    searchText,
                    allowShowOnTopIcon
                )
            }

            else -> {
            }
        }
    }
}
