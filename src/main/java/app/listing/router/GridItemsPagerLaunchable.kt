package app.listing.router

import android.content.ComponentName
import android.content.Intent
import com.netease.buff.market.model.BasicUser
import com.netease.buff.widget.util.share.PictureSource
import com.netease.ps.sparrow.activity.ActivityLaunchable
import gallery.GalleryModels
import java.io.Serializable

/** Opens the image gallery, which pages through pictures full screen. */
object GridItemsPagerLaunchable {

    private const val GALLERY_ACTIVITY = "com.netease.buff.image.ui.activity.ImageGalleryActivity"

    /**
     * The gallery's argument, stored under "_arg": the pictures and the one shown first, the
     * content they belong to ([imageShowType] and [showId], by [userId]), whether they are the
     * viewer's own ([onlySelf]) and may be changed ([canModify]), and where they come from.
     */
    data class GalleryArgs(
        val params: List<GalleryModels>,
        val initPosition: Int,
        val userId: String?,
        val showId: String?,
        val imageShowType: String?,
        val onlySelf: Boolean,
        val canModify: Boolean,
        val source: PictureSource
    ) : Serializable

    fun launch(
        launchable: ActivityLaunchable,
        params: List<GalleryModels>,
        initPosition: Int = 0,
        user: BasicUser? = null,
        showId: String? = null,
        imageShowType: String? = null,
        onlySelf: Boolean = false,
        canModify: Boolean = false,
        source: PictureSource
    ) {
        val intent = Intent().apply {
            component = ComponentName(launchable.launchableContext, GALLERY_ACTIVITY)
            putExtra("_arg", GalleryArgs(params, initPosition, user?.id, showId, imageShowType, onlySelf, canModify, source))
        }
        launchable.startLaunchableActivity(intent, null)
    }
}
