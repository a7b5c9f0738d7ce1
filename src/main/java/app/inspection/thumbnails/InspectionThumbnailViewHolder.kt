/*
 * Binds one grid cell for a thumbnail background and makes tapping the cell choose that
 * background. Choosing it writes the background's url to InspectionThumbnailManager.url. Each bind
 * shows the check mark only when that stored url equals the cell's own url.
 */
package app.inspection.thumbnails

import androidx.recyclerview.widget.RecyclerView
import app.like.InspectionThumbnailManager
import app.paging.PagingItemBinder
import com.netease.buff.databinding.ThumbnailItemBinding
import extensions.hide
import extensions.setClickListener
import extensions.show
import com.netease.buff.settings_preferences.model.InspectionThumbnailBackground
import extensions.loadImage
import ui.dialog.ImageUrlResolver

class InspectionThumbnailViewHolder(val binding: ThumbnailItemBinding) : RecyclerView.ViewHolder(binding.root), PagingItemBinder<InspectionThumbnailBackground> {

    /**
     * Resolved once for each holder and reused on every bind.
     */
    private val placeholder = ImageUrlResolver.thumbnail()

    /**
     * Replaced on each bind, so the click listener set up in init always reads the row now shown.
     */
    private lateinit var currentData: InspectionThumbnailBackground

    init {
        binding.background.setClickListener {
            // Only stores the url here. Redrawing the check marks depends on the manager's change
            // signal reaching the fragment's receiver.
            InspectionThumbnailManager.url = currentData.url
        }
    }

    override fun bind2(dataPosition: Int, data: InspectionThumbnailBackground) {
        currentData = data

        binding.background.loadImage(data.thumbnailUrl, placeholder = placeholder, crossFade = true, doNotCensorImageFile = true)

        val checked = binding.checked
        // Compares by url, so every row whose url matches the stored one shows the check.
        if (InspectionThumbnailManager.url == data.url) {
            checked.show()
        } else {
            checked.hide()
        }
    }
}
