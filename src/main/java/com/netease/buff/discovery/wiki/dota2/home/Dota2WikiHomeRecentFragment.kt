/*
 * Shows the recent-items list of a Dota 2 wiki home page as a grid of asset cards, or an empty
 * view when the bound data has no items. The host calls bindData; its first non-empty call sizes
 * the columns from the screen width minus the side list, builds the adapter and grid manager, and
 * adds decorations just before the next draw. Later calls reuse them, keep the scroll position,
 * and hand new items to the adapter only when the data differs from lastData. The ScrollToTop
 * members act only once the fragment is initialized and shown.
 */
package com.netease.buff.discovery.wiki.dota2.home

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.netease.buff.core.BaseFragment2
import com.netease.buff.discovery.wiki.dota2.network.response.Dota2WikiResponse.Dota2Wiki
import com.netease.buff.discovery.wiki.dota2.network.response.Dota2WikiResponse.Dota2WikiItem
import com.netease.buff.market.view.goodsList.AssetView
import app.resources.DimenRes
import resources.DrawableIds
import com.netease.buff.databinding.Dota2WikiHomeRecentBinding
import decoration.DrawableItemDecoration
import res.DimenResources
import res.StringResources
import res.ViewIds
import extensions.dimen
import extensions.drawable
import utils.fadeIn
import extensions.scrollToTop
import extensions.show
import util.GridSpanCalculator
import app.ui2.ScrollToTop
import decoration.SpacingItemDecoration
import display.ScreenUtils
import holder.AssetViewHolder

class Dota2WikiHomeRecentFragment : BaseFragment2(), ScrollToTop {

    companion object {
        fun newInstance(): Dota2WikiHomeRecentFragment = Dota2WikiHomeRecentFragment()
    }

    private lateinit var binding: Dota2WikiHomeRecentBinding

    /**
     * Last data handed to the adapter; it stays null until the first non-empty bind, and
     * onCurrencyUpdated checks it so it only refreshes a list that has content.
     */
    private var lastData: Dota2Wiki? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        lazyInit = false
        binding = Dota2WikiHomeRecentBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onLazyInit() {
        binding.emptyView.attachTo(this)

    }

    override fun onCurrencyUpdated() {
        super.onCurrencyUpdated()
        // Notifying a full data change makes every card bind again under the new currency; before
        // any data is bound there is nothing to refresh.
        if (lastData != null) {
            binding.list.adapter?.notifyDataSetChanged()
        }
    }

    override val monitorCurrencyChanges: Boolean
        get() = true

    fun bindData(data: Dota2Wiki) {
        binding.title.text = getString(StringResources.recentTitle)
        if (data.items.isEmpty()) {
            binding.emptyView.fadeIn()
        } else {
            // A null layout manager marks the first non-empty bind, so the grid setup below runs
            // only once.
            if (binding.list.layoutManager == null) {
                val spanSize = ScreenUtils.getScreenWidth(activity) - activity.findViewById<RecyclerView>(ViewIds.sideList).width

                //去除侧边列表占用的宽度后计算列宽
                val spanCount = GridSpanCalculator.calculateSpanCount(
                    spanSize, minItemWidth = dimen(DimenResources.minItemWidth),
                    maxItemWidth = dimen(DimenResources.maxItemWidth),
                    listSideSpacing = dimen(DimenRes.gridSpacing)
                )

                //列间距
                val dollarSpacing = resources.getDimensionPixelSize(DimenRes.gridSpacing)

                //去除间距占用的空间
                val exceptDolloarSize = spanSize - dollarSpacing


                // Worked example: a spanSize of 1000 px, spacing of 10 px and 4 columns give 990,
                // then 990 / 4 = 247 by integer division, so itemWidth is 237 px.
                val spaceSize = exceptDolloarSize / spanCount

                //item宽度
                val itemWidth = spaceSize - dollarSpacing
                // The adapter gets the fixed card width and its own first copy of the items.
                val adapter = Dota2WikiHomeRecentAdapter(itemWidth, data)
                val layoutManager = GridLayoutManager(activity, spanCount, GridLayoutManager.VERTICAL, false)
                binding.list.setHasFixedSize(true)
                binding.list.adapter = adapter
                binding.list.layoutManager = layoutManager

                binding.list.let { list ->
                    val viewTreeObserver = list.viewTreeObserver
                    // The decorations are added by a one-shot pre-draw listener. On its first call
                    // it unregisters itself, through the captured observer if that is still alive
                    // or else through the list's current one. Returning false cancels that draw
                    // pass.
                    viewTreeObserver.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
                        override fun onPreDraw(): Boolean {
                            if (viewTreeObserver.isAlive) {
                                viewTreeObserver.removeOnPreDrawListener(this)
                            } else {
                                list.viewTreeObserver.removeOnPreDrawListener(this)
                            }
                            binding.list.addItemDecoration(
                                SpacingItemDecoration(
                                    resources.getDimensionPixelOffset(DimenRes.gridSpacing),
                                    horizontal = false,
                                    topAndBottom = resources.getDimensionPixelOffset(DimenRes.listVerticalPadding)
                                )
                            )

                            binding.list.addItemDecoration(
                                DrawableItemDecoration(
                                    requireContext(),
                                    resources.drawable(DrawableIds.divider),
                                    insetStart = resources.getDimensionPixelSize(DimenRes.dividerInset) * 2 / 3
                                )
                            )
                            return false
                        }
                    }
                    )
                }
            } else {
                // On later binds the list is scrolled to the position findFirstVisibleItemPosition() returns, with no
                // offset. This is skipped when it is NO_POSITION.
                val itemPosition = (binding.list.layoutManager as GridLayoutManager).findFirstVisibleItemPosition()
                if (itemPosition != RecyclerView.NO_POSITION) {
                    (binding.list.layoutManager as GridLayoutManager).scrollToPositionWithOffset(itemPosition, 0)
                }
            }
            // This is an equals comparison, so binding equal data again skips the adapter reload;
            // on the first bind lastData is null, so the adapter's list is refilled with the same
            // items it was built with.
            if (lastData != data) {
                (binding.list.adapter as Dota2WikiHomeRecentAdapter).updateData(data.items)
                lastData = data
            }
            // Hides the empty view, which an earlier empty bind may have faded in.
            binding.emptyView.visibility = View.GONE
            binding.list.show()
        }

    }

    /**
     * Keeps its own copy of the items, so later changes to the source list do not reach the grid
     * until updateData replaces the copy and notifies a full change.
     */
    class Dota2WikiHomeRecentAdapter(private val cardWidth: Int,
                                     dota2Wiki: Dota2Wiki) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        private val items = ArrayList<Dota2WikiItem>()

        init {
            items.addAll(dota2Wiki.items)
        }


        override fun getItemCount() = items.size

        /**
         * Only AssetViewHolder instances are bound, and onCreateViewHolder creates only those,
         * each wrapping an AssetView built with cardWidth.
         */
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            (holder as? AssetViewHolder)?.bind(position, items[position])
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return AssetViewHolder(AssetView(parent.context, null, 0, cardWidth))
        }

        fun updateData(newData: List<Dota2WikiItem>) {
            items.clear()
            items.addAll(newData)
            notifyDataSetChanged()
        }
    }

    override fun isAlreadyAtTop(): Boolean {
        // Being at the top requires the fragment to be ready and the vertical scroll offset to be
        // zero; when it is not ready this returns false even if the list has not moved.
        if (isGoTopActionReady() && binding.list.computeVerticalScrollOffset() == 0) {
            return true
        }
        return false
    }

    /**
     * Both goTop and isAlreadyAtTop check this first.
     */
    override fun isGoTopActionReady() = initialized && shown

    override fun goTop() {
        if (!isGoTopActionReady()) return
        binding.list.scrollToTop()
    }

    override fun goTopWithRefresh() {
        // This only scrolls; no reload happens here.
        goTop()
    }

    override fun refreshAtTop() {
    }


}
