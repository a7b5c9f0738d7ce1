/*
 * Shows a paged list of tagged items for one game, searched with a replaceable map of key/value
 * filters. The companion factories write the game id, the initial filters and a category-tag flag
 * into the arguments. onViewCreated copies the initial filters into currentFilters, and each page
 * request sends that map to TagSearchRequest. applyFilters replaces the map and reloads once the
 * fragment is resumed, and each row hands a tapped item to the hosting picker activity when its
 * context is one.
 */
package app.filter.ui2

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.RecyclerView
import com.netease.buff.databinding.TagItemBinding
import util.dpToPx
import extensions.gone
import util.layoutInflater
import extensions.loadImage
import extensions.onClick
import extensions.visible
import app.game.GameConfig
import app.paging.PagingItemBinder
import app.paging.SelectionPolicy
import request.TagSearchRequest
import app.resources.primary.ResourceIdsF
import com.netease.buff.core.activity.list.ListFragment
import com.netease.buff.core.network.ValidatedResult
import app.endpoints.OkResult
import com.netease.buff.market.filters.ui.taggedItem.TaggedItemPickerBaseActivity
import com.netease.buff.market.search.model.TaggedItem
import com.netease.buff.market.search.network.response.TagSearchResponse

open class TagSearchFragment : ListFragment() {

    override val titleTextResId: Int = ResourceIdsF.tagSearchTitle
    override val emptyTextResId: Int = ResourceIdsF.tagSearchEmpty
    override val endedTextResId: Int = ResourceIdsF.tagSearchEnded
    override val bottomSpaceOverride: Int? = 0

    /**
     * Converted from 12 dp to pixels on first use, when resources are available.
     */
    override val listDividerMargin: Int? by lazy { dpToPx(resources, 12) }

    /**
     * Read lazily because arguments can only be read after they are set; the keys "f", "g" and "c"
     * match those written by the companion factories.
     */
    val filtersArgument: Map<String, String> by lazy {
        requireArguments().getSerializable("f") as Map<String, String>
    }
    /**
     * The !! throws if "g" is absent; both factories always write it.
     */
    private val gameIdArgument: String by lazy { requireArguments().getString("g")!! }
    /**
     * Falls back to false when "c" is absent, as with instances built by newInstance.
     */
    private val addCategoryTagArgument: Boolean by lazy { requireArguments().getBoolean("c", false) }

    /**
     * Resolved once and shared by every row holder; the !! throws if GameConfig has no app id for
     * the game.
     */
    private val gameAppIdLazy by lazy {
        GameConfig.instance.findAppIdByGameId(this.gameIdArgument)!!
    }

    /**
     * Filters sent with every page request; starts empty and is replaced by onViewCreated and
     * applyFilters.
     */
    private val currentFilters = mutableMapOf<String, String>()

    override fun createDataViewHolder(
        parent: ViewGroup,
        holderContract: SelectionPolicy,
        viewType: Int
    ): TagItemViewHolder {
        return TagItemViewHolder(
                binding = TagItemBinding.inflate(parent.layoutInflater, parent, false),
                addCategoryTag = addCategoryTagArgument,
                appId = gameAppIdLazy
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // An empty argument map leaves currentFilters unchanged; a non-empty one replaces its
        // contents, including any filters applyFilters set before the view was recreated.
        if (filtersArgument.isNotEmpty()) {
            currentFilters.clear()
            currentFilters.putAll(filtersArgument)
        }
    }

    override suspend fun performRequest(
        startPage: Int,
        pageSize: Int,
        force: Boolean
    ): ValidatedResult<TagSearchResponse> {
        return requestPage(startPage, pageSize, force)
    }

    private suspend fun requestPage(startPage: Int, pageSize: Int, force: Boolean):
            ValidatedResult<TagSearchResponse> {
        return TagSearchRequest(gameIdArgument, currentFilters, startPage, pageSize, addCategoryTagArgument).execute()
    }

    /** A page's items, and whether more pages follow. */
    override fun parseResponse(result: OkResult<*>): Pair<*, *> {
        val data = (result.data as TagSearchResponse).data
        // More pages follow while pageNum is below totalPage; for example, pageNum 3 with
        // totalPage 3 gives false and ends paging.
        return data.items to (data.pageNum < data.totalPage)
    }

    fun applyFilters(newFilters: Map<String, String>) {
        // The change waits until the fragment is resumed, so filters applied while it is paused
        // take effect on resume, followed by a reload.
        runOnResume {
            currentFilters.clear()
            currentFilters.putAll(newFilters)
            reload()
        }
    }

    companion object {
        /**
         * Writes no "c", so rows show the plain image and always show the price view.
         */
        fun newInstance(gameId: String, filters: Map<String, String>): TagSearchFragment {
            return TagSearchFragment().also {
                it.arguments = bundleOf(
                    "g" to gameId,
                    "f" to filters
                )
            }
        }

        /**
         * With the default arguments this matches newInstance with an empty filter map.
         */
        fun newInstanceWithCategoryTag(
            gameId: String,
            filters: Map<String, String> = emptyMap(),
            addCategoryTag: Boolean = false
        ): TagSearchFragment {
            return TagSearchFragment().also {
                it.arguments = bundleOf(
                    "g" to gameId,
                    "f" to filters,
                    "c" to addCategoryTag,
                )
            }
        }
    }

    /**
     * Binds one tagged item; addCategoryTag chooses which image field is loaded and whether a
     * blank price hides the price view.
     */
    class TagItemViewHolder(
        val binding: TagItemBinding,
        private val addCategoryTag: Boolean,
        private val appId: String
    ) : RecyclerView.ViewHolder(binding.root), PagingItemBinder<TaggedItem> {

        private lateinit var item: TaggedItem

        /**
         * The listener is attached once and reads item when tapped, so a recycled row reports its
         * latest item; the safe cast makes the tap do nothing outside a picker activity.
         */
        init {
            binding.root.onClick {
                (binding.root.context as? TaggedItemPickerBaseActivity<TaggedItem>)?.onItemPicked(item, binding.icon)
            }
        }

        override fun bind2(dataPosition: Int, item: TaggedItem) {
            this.item = item

            if (addCategoryTag) {
                // Fall back to a default icon when the item has no large image
                binding.icon.loadImage(item.largeImageUrl ?: "https://cdn.example/market/file/default-tag-icon", appId = appId)

                // A null price or one made only of whitespace hides the view; for example, "  "
                // counts as blank.
                if (item.price == null || item.price!!.isBlank()) {
                    binding.price.gone()
                } else {
                    binding.price.visible()
                    binding.price.text = item.price
                }
            } else {
                binding.icon.loadImage(item.imageUrl, appId = appId)

                // In this mode the price view is never hidden, so a null price just leaves the
                // text empty.
                binding.price.text = item.price
            }

            binding.name.text = item.name
        }
    }
}
