/*
 * Shows a horizontally paged panel of emojis for a mode and an optional group, and reports a
 * tapped emoji through onEmojiSelected. EmojiPageLoader fetches emojis, skips ones already loaded,
 * and packs them into pages of eight, each shown in its own GridLayout. It also sets the page
 * count on tabAdapter, which is drawn as the indicator background. LoadStateCallback switches
 * between the loading, empty and list views as the paging adapter reports progress. onViewCreated
 * wires the adapter, layout manager, scroll listener and PageScrollHelper before refreshContent
 * starts the first load.
 */
package emoji.panel

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.gridlayout.widget.GridLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.emoji.request.EmojiListRequest
import api.BaseResponse
import app.paging.PagingAdapter
import app.paging.PageInfo
import app.paging.PagingView
import app.paging.SelectionPolicy
import utils.fadeIn
import utils.fadeOut
import extensions.hide
import app.ui2.setUp
import extensions.show
import com.netease.buff.R
import com.netease.buff.core.BaseFragment
import com.netease.buff.core.BuffActivity
import com.netease.buff.core.network.MessageResult
import com.netease.buff.core.network.ValidatedResult
import com.netease.buff.emoji.model.EmojiItem
import com.netease.buff.emoji.network.response.EmojiListResponse
import com.netease.buff.widget.view.BuffLoadingView
import com.netease.buff.databinding.EmojiPanelBinding
import kotlinx.coroutines.CoroutineScope
import app.endpoints.OkResult
import scroll.PageScrollHelper

class EmojiPanelFragment : BaseFragment() {

    /**
     * Non-null only between onCreateView and onDestroyView; reading binding outside that window
     * throws.
     */
    private var _binding: EmojiPanelBinding? = null
    private val binding get() = _binding!!

    /**
     * Consumed by showLoading, which scrolls to it once and then clears it.
     */
    private var pendingScrollPosition: Int? = null

    private val tabAdapter by lazy { EmojiTabAdapter(resources) }
    private val layoutManager by lazy { LinearLayoutManager(context, RecyclerView.HORIZONTAL, false) }
    /**
     * Read lazily from the arguments that newInstance sets; groupId may be null.
     */
    private val groupId by lazy { arguments?.getString("groupId") }
    private val mode by lazy { arguments?.getString("mode") }

    /**
     * Invoked with the emoji tapped in any page's grid.
     */
    var onEmojiSelected: ((EmojiItem) -> Unit)? = null

    /**
     * Each adapter item is one page of up to emojisPerPage emojis.
     */
    private inner class EmojiPageLoader(
        private val fragment: EmojiPanelFragment,
        callback: LoadStateCallback,
        manager: LinearLayoutManager
    ) : PagingAdapter<List<EmojiItem>, EmojiListResponse>(callback, manager, multiPage = false, basePageSize = 6) {

        // Each list item is one page holding this many emojis.
        private val emojisPerPage = 8

        /**
         * The paging base counts pages rather than emojis, so the request size is multiplied out:
         * a pageSize of 6 asks for 48 emojis.
         */
        override suspend fun fetchPage(startPage: Int, pageSize: Int, force: Boolean): ValidatedResult<EmojiListResponse> {
            return EmojiListRequest(startPage, pageSize * emojisPerPage, mode, groupId).fetch()
        }

        /**
         * A page's key is the id of its last emoji, so topping up a partial page gives that page a
         * new key.
         */
        override fun getKey(item: List<EmojiItem>): String {
            return item.last().uniqueId
        }

        /**
         * Each page gets a fresh GridLayout that fills the list. It is handed to EmojiGroupHolder
         * with a callback that forwards the chosen emoji to onEmojiSelected.
         */
        override fun createItemHolder(parent: ViewGroup, holderContract: SelectionPolicy, viewType: Int): RecyclerView.ViewHolder {
            val gridLayout = GridLayout(fragment.context).apply {
                layoutParams = RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.MATCH_PARENT)
            }
            return EmojiGroupHolder(requireContext(), gridLayout, { fragment.onEmojiSelected?.invoke(it) })
        }

        override fun getEmptyText(): String {
            return getString(R.string.market_name_2)
        }

        override fun getLoadingText(): String {
            return getString(R.string.market_name_2)
        }

        /**
         * Turns a fetched batch into new pages. It skips any emoji whose uniqueId is already in a
         * loaded page or appears earlier in the same batch, so overlapping fetches never add an
         * emoji twice.
         */
        override fun splitResult(result: OkResult<EmojiListResponse>): Pair<PageInfo, List<List<EmojiItem>>> {
            val data = result.data
            val hasMore = data.page.pageInfo
            val newItems = result.data.page.items
            val items = getItems()
            val uniqueKeys = items.flatten().map { it.uniqueId }.toMutableSet()
            val filteredNew = mutableListOf<EmojiItem>()
            for (item in newItems) {
                if (uniqueKeys.contains(item.uniqueId)) continue
                uniqueKeys.add(item.uniqueId)
                filteredNew.add(item)
            }
            // The page count is the ceiling of distinct emojis over eight, e.g. 17 gives (16 / 8)
            // + 1 = 3. With none it is (-1 / 8) + 1 = 1, because integer division truncates toward
            // zero, so the indicator stays hidden.
            tabAdapter.setCount(((uniqueKeys.size - 1) / emojisPerPage) + 1)
            if (tabAdapter.getCount() <= 1) {
                binding.viewPagerIndicator.hide()
            } else {
                binding.viewPagerIndicator.show()
            }
            // A partly filled last page is topped up first; the rest is split into new pages.
            if ((items.isNotEmpty()) && items[items.size - 1].size != emojisPerPage) {
                val lastPage = items[items.size - 1]
                val needed = emojisPerPage - lastPage.size
                val updatedLast = lastPage.toMutableList().apply {
                    addAll(filteredNew.subList(0, minOf(needed, filteredNew.size)))
                }
                val updatedLastPage = updatedLast.toList()
                // The last page is replaced in place rather than appended, keeping the page count
                // unchanged.
                replaceItems(items.size - 1, 1, listOf(updatedLastPage))
                // When all new emojis fit into the gap, no new pages are returned.
                if (needed >= filteredNew.size) {
                    return hasMore to emptyList()
                }
                // Indices are offset by needed so pages start at the first leftover emoji. With
                // needed 3 and 12 new emojis, indices 3..10 form one page and index 11 forms a
                // second.
                val grouped = filteredNew.subList(needed, filteredNew.size).groupBy { (filteredNew.indexOf(it) - needed) / emojisPerPage }
                return hasMore to grouped.entries.map { it.value }
            } else {
                // With no partial page, index / 8 buckets the batch, e.g. 20 emojis become pages
                // of 8, 8 and 4.
                val grouped = filteredNew.groupBy { filteredNew.indexOf(it) / emojisPerPage }
                return hasMore to grouped.entries.map { it.value }
            }
        }
    }

    /**
     * Bridges the paging adapter's state reports to the panel's loading, empty and list views; its
     * scope and context come from the owning fragment.
     */
    inner class LoadStateCallback(private val fragment: EmojiPanelFragment) : PagingView {

        override val scope: CoroutineScope
            get() {
                return fragment.coroutineScope
            }

        override val context: Context
            get() {
                return requireContext()
            }

        /**
         * Acts as the empty state: shows the empty view and hides the list and indicator.
         */
        override fun hideLoading() {
            binding.loadingView.reset()
            binding.emptyView.fadeIn()
            binding.list.hide()
            binding.viewPagerIndicator.hide()
        }

        override fun notifyItemChanged(dataPosition: Int) {
        }

        /**
         * A failure while the loading view is still loading turns it into a retryable error. A
         * later failure only shows a toast. The list is shown in both cases.
         */
        override fun onMessageResult(messageResult: MessageResult<out BaseResponse>) {
            when (binding.loadingView.state) {
                BuffLoadingView.State.LOADING -> {
                    binding.loadingView.setOnRetryListener(::onRetry)
                    binding.loadingView.setFailed(messageResult)
                }
                else -> {
                    BuffActivity.showToast(binding.loadingView.context, messageResult.message, 1, onlyOnForeground = false)
                }
            }
            binding.list.show()
        }

        override fun updateSelection(selected: Int, total: Int) {
        }

        /**
         * Restores the list and indicator that refreshContent hid, and applies any pending scroll
         * once.
         */
        override fun showLoading() {
            binding.loadingView.reset()
            binding.emptyView.fadeOut()
            binding.list.show()
            binding.viewPagerIndicator.show()
            pendingScrollPosition?.let { pos ->
                binding.list.smoothScrollToPosition(pos)
                pendingScrollPosition = null
            }
        }

        private fun onRetry() {
            refreshContent()
        }
    }

    private val loadStateCallback by lazy { LoadStateCallback(this) }
    /**
     * pageLoader needs loadStateCallback and layoutManager, and all three are lazy, so they are
     * first built when onViewCreated sets the adapter.
     */
    private val pageLoader by lazy { EmojiPageLoader(this, loadStateCallback, layoutManager) }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = EmojiPanelBinding.inflate(inflater, container, false)
        return binding.root
    }

    /**
     * The lazily created layoutManager outlives the view, so it is detached here. A LayoutManager
     * can belong to only one RecyclerView, so it must be free before the next view's list takes
     * it.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        binding.list.layoutManager = null
        _binding = null
    }

    /**
     * The adapter and layout manager are set before refreshContent triggers a load. tabAdapter
     * becomes the indicator background before any result reaches splitResult.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.list.adapter = pageLoader
        binding.list.layoutManager = layoutManager
        binding.list.setUp()
        binding.list.requestDisallowInterceptTouchEvent(true)
        binding.list.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // Indicator position counts pages scrolled, for example an offset of 540 with a
                // width of 360 gives 1.5. When findLastVisibleItemPosition() returns the last page index, it snaps to that
                // index.
                val scrollX = recyclerView.computeHorizontalScrollOffset().toFloat()
                val lastVisible = (recyclerView.layoutManager as LinearLayoutManager).findLastVisibleItemPosition()
                tabAdapter.setSelected(if (lastVisible == tabAdapter.getCount() - 1) lastVisible.toFloat() else scrollX / recyclerView.width)
            }
        })
        PageScrollHelper(binding.list, layoutManager).onAttach(binding.list)
        binding.viewPagerIndicator.background = tabAdapter
        refreshContent()
    }

    /**
     * Also serves as the retry action. A first load goes through reload; if pages are already
     * held, showLoading brings the list back without refetching.
     */
    private fun refreshContent() {
        binding.loadingView.setLoading()
        binding.list.hide()
        if (pageLoader.isEmpty) {
            pageLoader.reload()
        } else {
            loadStateCallback.showLoading()
        }
    }

    companion object {
        /**
         * mode and groupId are stored in the arguments and read lazily when the fetch request is
         * built.
         */
        fun newInstance(mode: String, groupId: String?): EmojiPanelFragment {
            val fragment = EmojiPanelFragment()
            fragment.arguments = Bundle().apply {
                putString("mode", mode)
                putString("groupId", groupId)
            }
            return fragment
        }
    }
}
