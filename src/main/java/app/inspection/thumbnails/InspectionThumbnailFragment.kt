/*
 * Shows the inspection thumbnail backgrounds as a single-page grid and puts a header over it in
 * the search bar container. The header holds the currently chosen background and an optional goods
 * icon. performRequest fetches the backgrounds, and parseResponse takes the goods icon url from
 * the first foreground. updateGoodsIcon then fills the header that initSearchBar inflated and hid.
 * A receiver registered with InspectionThumbnailManager redraws the header and every grid cell
 * whenever the manager reports a change.
 */
package app.inspection.thumbnails

import android.graphics.drawable.ColorDrawable
import android.widget.ImageView
import android.view.ViewGroup
import app.endpoints.OkResult
import ui.dialog.ImageUrlResolver
import app.like.InspectionThumbnailManager
import app.paging.SelectionPolicy
import app.prefs.ColorsRes
import app.prefs.DimensRes
import app.prefs.StringsRes
import com.netease.buff.databinding.SearchBarBinding
import com.netease.buff.databinding.ThumbnailItemBinding
import app.prefs.network.ThumbnailRepository
import extensions.getColorCompat
import extensions.hide
import util.layoutInflater
import extensions.loadImage
import extensions.show
import com.netease.buff.core.activity.list.ListFragment
import com.netease.buff.settings_preferences.model.InspectionThumbnailBackground
import com.netease.buff.settings_preferences.network.response.InspectionThumbnailBackgroundsResponse

class InspectionThumbnailFragment : ListFragment() {

    override val titleTextResId: Int
        get() = StringsRes.pref_inspection_thumbnail_title

    override val emptyTextResId: Int
        get() = StringsRes.pref_inspection_thumbnail_no_item

    override val endedTextResId: Int
        get() = emptyTextResId

    override val hasToolbar: Boolean
        get() = true

    override val hasSearchBar: Boolean
        get() = true

    override val style: ListFragment.ListStyle
        get() = ListFragment.ListStyle.GRIDS

    /**
     * Resolved on first access, so the dimension is read only once per fragment.
     */
    override val bottomSpaceOverride: Int? by lazy { resources.getDimensionPixelOffset(DimensRes.bottomBarCacheSpace) }

    override val inPager: Boolean
        get() = false

    override val multiPage: Boolean
        get() = false

    private var searchBarBinding: SearchBarBinding? = null

    /**
     * Holds the last non-null icon url, so a later refresh can redraw the header without a new
     * response.
     */
    private var goodsIconUrl: String? = null

    /**
     * True once the search bar's first child has been moved to index 1. A newly inflated bar
     * starts with its children in their first order.
     */
    private var placeholderMoved = false

    /**
     * Passes the stored url rather than null, so the goods icon stays visible after a selection
     * change.
     */
    private val refreshListener = object : InspectionThumbnailManager.ChangedReceiver() {
        override fun onChanged() {
            updateGoodsIcon(goodsIconUrl)
            adapter.notifyDataSetChanged()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Pairs with the registration in onPostInitialize, so the receiver does not outlive the
        // view.
        InspectionThumbnailManager.unregisterReceiver(refreshListener)
    }

    override fun onPostInitialize() {
        super.onPostInitialize()
        InspectionThumbnailManager.registerReceiver(refreshListener)
        // Turns off pull-to-refresh. The only data comes from one fetch.
        viewRefreshView.setEnabled(false)
    }

    override fun parseResponse(response: OkResult<*>): Pair<*, *> {
        // Yields null when the foreground list is empty. updateGoodsIcon then keeps any earlier
        // url but hides the icon.
        val brand = (response.data as InspectionThumbnailBackgroundsResponse).data.foregrounds.firstOrNull()
        updateGoodsIcon(brand?.iconUrl)

        return super.parseResponse(response)
    }

    override suspend fun performRequest(startPage: Int, pageSize: Int, force: Boolean): OkResult<*>? {
        // Ignores startPage, pageSize and force, because the list has only one page.
        return ThumbnailRepository().fetch()
    }

    override fun initSearchBar() {
        val binding = binding ?: return
        binding.searchBarContainer.removeAllViews()
        searchBarBinding = SearchBarBinding.inflate(layoutInflater, binding.searchBarContainer, true)
        // The new bar has its children in their first order again, so the move in updateGoodsIcon
        // must run once more.
        placeholderMoved = false
        val searchBarContainer = binding.searchBarContainer
        // Stays hidden until updateGoodsIcon shows it, which needs the views to exist.
        searchBarContainer.hide()
    }

    override fun createDataViewHolder(parent: ViewGroup, holderContract: SelectionPolicy, viewType: Int): InspectionThumbnailViewHolder {
        val binding = ThumbnailItemBinding.inflate(parent.layoutInflater, parent, false)
        return InspectionThumbnailViewHolder(binding)
    }

    fun updateGoodsIcon(url: String?) {
        // Stores the url before the view checks, so a call made before initSearchBar still leaves
        // a url for the receiver to reuse.
        goodsIconUrl = url ?: goodsIconUrl
        val binding = binding ?: return
        val searchBarBinding = searchBarBinding ?: return
        val searchBarContainer = binding.searchBarContainer
        searchBarContainer.show()
        val searchBar = searchBarBinding.root
        // Before the move the placeholder is child 0, and after it the placeholder is child 1, so
        // the same view is picked either way.
        val placeholderView = searchBar.getChildAt(if (placeholderMoved) 1 else 0)
        // Throws ClassCastException if the placeholder child is not an ImageView.
        placeholderView as ImageView
        // Move the first child to the second position
        if (!placeholderMoved) {
            // Removing index 0 and adding the view back at 1 swaps it with the old second child.
            // The flag makes this happen only once for each inflated bar.
            searchBar.removeViewAt(0)
            searchBar.addView(placeholderView, 1)
            placeholderMoved = true
        }
        // Always shows the background the manager currently holds, with a solid color until it
        // loads.
        placeholderView.loadImage(
            InspectionThumbnailManager.url,
            placeholder = ColorDrawable(resources.getColorCompat(ColorsRes.thumbnail_placeholder)),
            crossFade = true,
            doNotCensorImageFile = false
        )
        // Tests the argument, not goodsIconUrl, so a call with null hides the icon even when an
        // earlier url is stored.
        if (url == null) {
            val goodsIcon = searchBarBinding.goodsIcon
            goodsIcon.hide()
            return
        }

        val goodsIcon = searchBarBinding.goodsIcon
        goodsIcon.show()
        val imageLoader = searchBarBinding.goodsIcon
        // Asks for a preview of 222*3 by 148*3, which is 666 by 444.
        imageLoader.loadImage(
            ImageUrlResolver.buildInspectionPreviewUrl(url, 222 * 3, 148 * 3),
            placeholder = null,
            crossFade = true,
            scaleType = ImageView.ScaleType.FIT_CENTER,
            doNotCensorImageFile = true
        )
    }

}
