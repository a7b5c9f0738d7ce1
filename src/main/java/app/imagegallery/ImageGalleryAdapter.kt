/*
 * Supplies ViewPager pages for a list of GalleryModels, inflating each page and binding it through
 * an ImageGalleryViewHolder. Pages removed by destroyItem are pooled and rebound on later
 * instantiateItem calls, with the holder kept in a keyed view tag. Holders report back through one
 * shared ViewHolderCallbacks object. It forwards load and click events to the constructor lambdas
 * and writes the per-source GIF flags that getGifFlag returns. setPrimaryItem records the page
 * currently shown.
 */
package app.imagegallery

import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewpager.widget.PagerAdapter
import com.netease.buff.databinding.ItemGalleryBinding
import gallery.GalleryModels
import resources.ResourceIds
import com.netease.buff.core.BuffActivity
import com.netease.buff.widget.view.BuffViewPager

class ImageGalleryAdapter(
    private val activity: BuffActivity,
    private val viewPager: BuffViewPager,
    private val sourceList: List<GalleryModels>,
    private val onClickImageFunc: () -> Unit,
    private val onFailLoadFileFunc: () -> Unit,
    private val onSuccessLoadFileFunc: () -> Unit
) : PagerAdapter() {

    interface ImageGalleryCallbacks {
        fun onFailLoadFile()
        fun onSuccessLoadFile()
        fun onClickImage()
        fun setGif(source: GalleryModels, isGif: Boolean)
        fun isCurrent(source: GalleryModels): Boolean
    }

    private class ViewHolderCallbacks(private val adapter: ImageGalleryAdapter) : ImageGalleryCallbacks {
        override fun onFailLoadFile() = adapter.onFailLoadFileFunc()
        override fun onSuccessLoadFile() = adapter.onSuccessLoadFileFunc()
        override fun onClickImage() = adapter.onClickImageFunc()
        override fun setGif(source: GalleryModels, isGif: Boolean) {
            adapter.gifFlags[source] = isGif
        }
        /**
         * Uses the first index equal to source, so duplicate sources all resolve to the first
         * occurrence's position.
         */
        override fun isCurrent(source: GalleryModels): Boolean = adapter.sourceList.indexOf(source) == adapter.viewPager.currentItem
    }

    /**
     * Keyed by GalleryModels equality, so equal items share one flag; every listed source starts
     * as false.
     */
    private val gifFlags: MutableMap<GalleryModels, Boolean> = mutableMapOf()

    init {
        for (item in sourceList) {
            gifFlags[item] = false
        }
    }

    private val viewHolderCallbacks: ViewHolderCallbacks by lazy { ViewHolderCallbacks(this) }

    private val recycledViews = mutableListOf<View>()

    var currentView: View? = null
        private set

    override fun isViewFromObject(view: View, `object`: Any): Boolean = view == `object`

    override fun getCount(): Int = sourceList.size

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        // Reuse a page removed by destroyItem when one is available
        val (view, viewHolder) = if (recycledViews.isEmpty()) {
            val binding = ItemGalleryBinding.inflate(activity.layoutInflater, container, false)
            val view = binding.root
            val viewHolder = ImageGalleryViewHolder(activity, binding, viewHolderCallbacks)
            view.setTag(ResourceIds.viewHolderTag, viewHolder)
            view to viewHolder
        } else {
            // Takes the oldest pooled page; its holder was stored under the keyed tag when the
            // page was first inflated.
            val view = recycledViews.removeAt(0)
            val viewHolder = view.getTag(ResourceIds.viewHolderTag) as ImageGalleryViewHolder
            view to viewHolder
        }
        // Sets the plain tag to the position; the holder stays under its separate keyed tag.
        view.setTag(position)
        viewHolder.bind(container, sourceList[position])
        container.addView(view)
        return view
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        // The cast requires the page root to be a ConstraintLayout; the same view is then pooled
        // for reuse.
        container.removeView(`object` as ConstraintLayout)
        recycledViews.add(`object`)
    }

    override fun setPrimaryItem(container: ViewGroup, position: Int, `object`: Any) {
        currentView = `object` as View
    }

    fun getSources(): List<GalleryModels> = sourceList

    fun getGifFlag(source: GalleryModels) = gifFlags[source]
}
