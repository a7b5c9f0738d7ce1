/*
 * Opens the image gallery activity on a list of preview items, starting at a chosen index.
 */
package preview

import android.content.Intent
import app.listing.router.GridItemsPagerLaunchable
import com.netease.buff.widget.util.share.PictureSource
import com.netease.ps.sparrow.activity.ActivityLaunchable
import common.PreviewItem
import gallery.GalleryModels

/** Shows pictures full screen, in the image gallery. */
object ImagePreview {
    /** Opens the gallery on [items], from the one at [index]. */
    fun show(launchable: ActivityLaunchable, items: List<PreviewItem>, index: Int = 0) {
        // Each URL item becomes gallery parameters of type EmojiPreviewParams, in the same order,
        // so index still points at the same picture.
        val params = items.map { item -> when (item) { is PreviewItem.Url -> GalleryModels.EmojiPreviewParams(item.url) } }
        // No user or show is attached, and canModify false keeps the gallery from editing the
        // pictures.
        val args = GridItemsPagerLaunchable.GalleryArgs(params, index, userId = null, showId = null, imageShowType = null,
            onlySelf = false, canModify = false, source = PictureSource.ITEM)
        // The gallery is started by its class name, with the arguments under the "_arg" extra.
        val intent = Intent().setClassName(launchable.launchableContext, "com.netease.buff.image.ui.activity.ImageGalleryActivity").putExtra("_arg", args)
        launchable.startLaunchableActivity(intent, null)
    }
}
