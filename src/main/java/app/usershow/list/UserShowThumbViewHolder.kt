/*
 * Renders one user show in a two-column feed: an image sized to the column, a description with
 * optional search highlighting, a review state label or GIF badge, likes and a comment count.
 * Tapping the image or the comment area opens the poster's profile for the item last bound. bind2
 * stores the item before it touches any view, so those click handlers read the current item.
 */
package app.usershow.list

import android.app.Activity
import android.graphics.Color
import app.listing.router.UserProfileNavigator
import app.resources.ColorRes
import app.resources.DimenRes
import resources.DrawableIds
import com.netease.buff.usershow.network.model.DisplayUserShowItem
import com.netease.buff.usershow.network.model.UserShowItem
import com.netease.buff.usershow.ui.UserShowThumbnailView
import com.netease.ps.sparrow.activity.ActivityLaunchable
import display.ScreenUtils
import image.BannerImageCallback
import ui.dialog.HighlightTextFormatter
import ui.dialog.ImageUrlResolver
import extensions.color
import extensions.dimen
import extensions.drawable
import extensions.hide
import extensions.loadImage
import extensions.onClick
import extensions.show

class UserShowThumbViewHolder(
    private val view: UserShowThumbnailView,
    private val fixedRatio: Float? = null,
    private val launchable: ActivityLaunchable,
    private val markRelatedSearchText: Boolean = false
) : BaseUserShowViewHolder(view) {

    companion object {}

    private lateinit var userShowItem: DisplayUserShowItem

    /**
     * Built once per holder and reused as the loading placeholder on every bind.
     */
    private val placeholderDrawable = BannerImageCallback(view.drawable(DrawableIds.placeholder))

    private val screenWidth = ScreenUtils.getScreenWidth(view.context)
    private val spanCount = 2
    /**
     * This is the column width for 2 spans, with spacing on both outer edges and between the
     * columns. For example, a 1080 screen with spacing 30 gives (1080 - 3*30)/2 = 495.
     */
    private val imageSize = (screenWidth - (spanCount + 1) * view.dimen(DimenRes.gridSpacing)) / spanCount

    init {

        view.binding.apply {
            image.onClick {
                // The safe cast yields null when the launchable's context is not an Activity.
                UserProfileNavigator.openProfile(launchable.launchableContext as? Activity, userShowItem.userShow.userId)
            }
        }
        view.binding.apply {
            comment.onClick {
                UserProfileNavigator.openProfile(launchable.launchableContext as? Activity, userShowItem.userShow.userId)
            }
        }
    }

    override fun bind2(dataPosition: Int, item: DisplayUserShowItem) {
        userShowItem = item
        // A fixed ratio overrides the image's own proportions. Otherwise this is float division,
        // so a 600x800 image gives 0.75.
        view.aspectRatio = fixedRatio ?: item.imageWidth.toFloat() / item.imageHeight
        view.binding.image.apply {
            // The value returned for imageSize is passed both to the URL resolver and as the load
            // height.
            val ossParams = heightForWidth(imageSize)
            
            val resolveResult = ImageUrlResolver.resolve(item.userShow.iconUrl,
                item.isGif,
                imageSize,
                ossParams,
                false)
            val (canLoad, url) = resolveResult
            loadImage(url,
                placeholderDrawable,
                !item.isGif,
                width = imageSize,
                height = ossParams)
        }
        // Highlighting happens only when it is enabled for this holder and the search text is
        // non-blank. Otherwise the plain display text is shown.
        view.binding.description.text = if (markRelatedSearchText
            && item.relatedSearchText != null
            && item.relatedSearchText!!.isNotBlank()
        ) {
            HighlightTextFormatter.highlight(displayText(item.userShow.description), item.relatedSearchText!!,
                view.color(ColorRes.textHighlight))
        } else {
            displayText(item.userShow.description)
        }
        val adminMessage = item.userShow.stateText
        // The state label shows only for items not in PASSED review state that carry non-blank
        // state text, and then it hides the GIF badge. Otherwise the label is hidden and the GIF
        // badge follows isGif.
        if (item.userShow.state != UserShowItem.ReviewStatus.PASSED.value && adminMessage != null && !adminMessage.isBlank()) {
            view.binding.state.setBackgroundColor(Color.BLACK)
            view.binding.state.setTextColor(Color.WHITE)
            view.binding.state.show()
            view.binding.state.text = item.userShow.stateText
            view.binding.gif.hide()

        } else {
            view.binding.state.hide()
            if (item.isGif) {
                view.binding.gif.show()
                view.binding.gif.setBackgroundColor(view.color(ColorRes.gifLabelBackground))
            } else {
                view.binding.gif.hide()
            }
        }

        // The like and comment views are updated on every bind, whichever branch ran above.
        view.setLike(item.userShow.id)
        view.renderComment(item.commentCount)
    }

}
