package app.listing.router

import android.content.ComponentName
import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.netease.buff.core.model.ShareData
import com.netease.buff.market.model.BasicUser
import com.netease.buff.widget.util.share.PictureSource
import com.netease.ps.sparrow.activity.ActivityLaunchable
import gallery.GalleryModels

/** Opens the app's content screens named by class. */
object ActivityNavigator {

    private const val USER_SHOW_DETAIL_ACTIVITY = "com.netease.buff.usershow.detail.UserShowDetailActivity"

    /**
     * Opens the detail page of the user show [userShowId]; [encodedItem] is the show as JSON, shown
     * before the page loads it. The extras carry the detail fragment's argument keys.
     */
    fun openUserShowDetail(launchable: ActivityLaunchable, userShowId: String, encodedItem: String? = null, requestCode: Int? = null) {
        val intent = Intent().apply {
            component = ComponentName(launchable.launchableContext, USER_SHOW_DETAIL_ACTIVITY)
            putExtra("previewId", userShowId)
            encodedItem?.let { putExtra("userShowItem", it) }
        }
        launchable.startLaunchableActivity(intent, requestCode)
    }

    /**
     * Shows picture [position] of [pictures] (of a post by [user] with [content]) in the system
     * viewer; nothing happens without an [launchable] activity or when the picture has no url.
     */
    fun openGallery(
        launchable: Activity?,
        pictures: List<GalleryModels>,
        position: Int,
        user: BasicUser?,
        content: String?,
        type: String?,
        detailPage: Boolean,
        orientationCheck: Boolean,
        pictureSource: PictureSource,
        buffPost: ShareData?
    ) {
        launchable ?: return
        val url = when (val picture = pictures.getOrNull(position)) {
            is GalleryModels.EmojiPreviewParams -> picture.url
            is GalleryModels.UrlPreviewParams -> picture.url
            else -> null
        } ?: return
        launchable.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }

    /**
     * Opens the image gallery on picture [position] of [pictures] of the item [newsId] (of the
     * [ImageGalleryParams.GallerySourceType] value [source]) by [user]; the owner may delete them
     * when [deleteEnabled]. The gallery pages through them full screen and shares what the item
     * offers, so [immersiveModeEnabled] and [shareUrl] change nothing here.
     */
    @Suppress("UNUSED_PARAMETER")
    fun launchImageGallery(
        launchable: ActivityLaunchable, pictures: List<GalleryModels>, position: Int, user: BasicUser? = null, newsId: String? = null,
        source: String? = null, deleteEnabled: Boolean = false, immersiveModeEnabled: Boolean = false, pictureSource: PictureSource,
        shareUrl: String? = null
    ) = GridItemsPagerLaunchable.launch(launchable, pictures, position, user, newsId, source, canModify = deleteEnabled, source = pictureSource)

    /**
     * Shows picture [position] of [pictures] for a web page ([launchable] is its screen); the
     * system viewer has no indicator or download button of its own, so [showIndicator] and
     * [showDownloadButton] change nothing.
     */
    @Suppress("UNUSED_PARAMETER")
    fun openGallery(
        launchable: ActivityLaunchable,
        pictures: List<GalleryModels>,
        position: Int,
        showIndicator: Boolean,
        showDownloadButton: Boolean,
        pictureSource: PictureSource
    ) {
        val url = when (val picture = pictures.getOrNull(position)) {
            is GalleryModels.EmojiPreviewParams -> picture.url
            is GalleryModels.UrlPreviewParams -> picture.url
            else -> null
        } ?: return
        launchable.startLaunchableActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)), null)
    }
}
