/*
 * Shows the user's benefits as one non-paged list, split into an owned section and a not-owned
 * section. Each section has a header. performRequest makes a single request and builds the flat
 * item list. The adapter then maps HeaderItem to view type 0 and BenefitItem to view type 1, and
 * builds the matching holders. When created with jumpToUnowned, the first response attaches a
 * one-shot layout listener. After a 300 ms delay, it smooth-scrolls the not-owned header to the
 * top of the list.
 */
package app.benefits.ui

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import com.netease.buff.databinding.BenefitBinding
import paging.list.PagedResult
import app.benefits.request.MyBenefitsRequest
import app.paging.PageInfo
import app.paging.SelectionPolicy
import app.paging.UniqueIdProvider
import com.netease.buff.R
import com.netease.buff.core.BuffActivity
import com.netease.buff.core.activity.list.ListFragment
import com.netease.buff.core.activity.list.ListFragment.ListStyle
import com.netease.buff.core.network.MessageResult
import com.netease.buff.core.network.ValidatedResult
import com.netease.buff.points_coupons.model.Benefit
import util.dpToPx
import utils.inflate
import extensions.isAttachedAndLaidOut
import util.layoutInflater
import extensions.runDelayed
import app.endpoints.OkResult

class MyBenefitsFragment: ListFragment() {

    /**
     * List rows: section headers and benefits. Each row supplies uniqueId for the paging adapter.
     */
    sealed class ListItem: UniqueIdProvider {
        data class HeaderItem(val text: String, val extraTopSpacing: Boolean, val owned: Boolean): ListItem() {
            /**
             * The header's id is its text. Ids for the two sections differ only while their
             * strings differ.
             */
            override val uniqueId: String get() = text
        }

        data class BenefitItem(val data: Benefit): ListItem() {
            override val uniqueId: String get() = data.getUniqueId()
        }
    }

    override val titleTextResId: Int
        get() = R.string.my_benefits_title

    override val emptyTextResId: Int
        get() = R.string.my_benefits_empty

    override val endedTextResId: Int
        get() = R.string.my_benefits_ended

    override val listDivider = true
    override var listDividerColor = 0
    /**
     * These sizes are lazy because resources is only usable once the fragment is attached. The
     * divider width, the top margin and the bottom space all reuse this 4 dp value.
     */
    override val listDividerMargin by lazy { resources.dpToPx(4) }
    override val listDividerMargins get() = true
    override val listDividerWidth by lazy { listDividerMargin }
    override val listTopMargin by lazy { listDividerMargin }
    override val bottomSpaceOverride by lazy { listDividerMargin }

    /**
     * Only one page is loaded. performRequest ignores startPage, pageSize and force.
     */
    override var multiPage = false

    override val style: ListStyle
        get() = ListStyle.LIST

    companion object {
        private const val JUMP_TO_UNOWNED = "jump_to_unowned"

        fun newInstance(jumpToUnowned: Boolean) : MyBenefitsFragment {
            return MyBenefitsFragment().apply {
                arguments = bundleOf(
                    JUMP_TO_UNOWNED to jumpToUnowned
                )
            }
        }
    }


    class BenefitsPage(pageInfo: PageInfo, items: List<ListItem>): PagedResult<ListItem>(pageInfo, items)

    /**
     * Reads the flag stored by newInstance. A fragment created without arguments would fail here.
     */
    private val shouldJumpToUnowned by lazy { arguments!!.getBoolean(JUMP_TO_UNOWNED) }

    /**
     * Makes sure parseResponse registers the jump at most once per fragment instance, even when
     * later responses arrive.
     */
    private var jumped = false

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Lets items draw past their own bounds and into the list's padding.
        viewList.clipChildren = false
        viewList.clipToPadding = false
    }

    override fun createDataViewHolder(parent: ViewGroup, holderContract: SelectionPolicy, viewType: Int): BaseViewHolder {
        // View types must match getAdapterItemViewType: 0 is a header, 1 is a benefit.
        return when (viewType) {
            0 -> HeaderViewHolder(parent.inflate(R.layout.my_benefits_header, false) as TextView)
            1 -> BenefitViewHolder(BenefitBinding.inflate(parent.layoutInflater, parent, false))
            else -> throw IllegalArgumentException("unknown view type $viewType")
        }
    }

    override fun getAdapterItemViewType(item: Any, position: Int): Int {
        return when (item as ListItem) {
            is ListItem.HeaderItem -> 0
            is ListItem.BenefitItem -> 1
        }
    }

    /**
     * Posted after layout, so that the adapter items and the list positions exist when the scroll
     * target is looked up.
     */
    private class ScrollToUnownedTask(private val fragment: MyBenefitsFragment): () -> Unit {

        // Aligns the target item with the top of the list.
        class TopSmoothScroller(activity: BuffActivity) :
            LinearSmoothScroller(activity) {
            /**
             * SNAP_TO_START brings the target row's top to the list's top instead of scrolling
             * just far enough to reveal it.
             */
            override fun getVerticalSnapPreference(): Int {
                return SNAP_TO_START
            }
        }

        private fun scrollToFirstUnowned() {
            // The view may be detached or not laid out when the delayed task runs. In that case
            // the task does nothing.
            if (!fragment.viewList.isAttachedAndLaidOut) return
            // Targets the not-owned header. The value is -1 when there are no unowned benefits,
            // and then no scroll happens.
            val index = fragment.adapter.items.indexOfFirst { it is ListItem.HeaderItem && !it.owned }
            if (index >= 0) {
                val smoothScroller = TopSmoothScroller(fragment.activity).apply {
                    targetPosition = index
                }
                // Only a LinearLayoutManager is scrolled. Any other layout manager is ignored.
                fragment.viewList.layoutManager?.let {
                    (it as? LinearLayoutManager)?.startSmoothScroll(smoothScroller)
                }
            }
        }


        override fun invoke() {
            scrollToFirstUnowned()
        }
    }

    override fun parseResponse(result: OkResult<*>): Pair<*, *> {
        if (shouldJumpToUnowned && !jumped) {
            viewList.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                override fun onLayoutChange(
                    v: View,
                    left: Int,
                    top: Int,
                    right: Int,
                    bottom: Int,
                    oldLeft: Int,
                    oldTop: Int,
                    oldRight: Int,
                    oldBottom: Int
                ) {
                    // The listener removes itself, so only the first layout after the response
                    // schedules the scroll.
                    v.removeOnLayoutChangeListener(this)
                    // The 300 ms delay, after layout, lets the new items be laid out before the
                    // scroll starts.
                    this@MyBenefitsFragment.viewList.runDelayed(300L, ScrollToUnownedTask(this@MyBenefitsFragment))
                }
            })
            jumped = true
        }
        return super.parseResponse(result)
    }

    override suspend fun performRequest(startPage: Int, pageSize: Int, force: Boolean): ValidatedResult<BenefitsPage> {
        // A MessageResult is converted and passed through. An OkResult is regrouped into sections.
        return when (val result = MyBenefitsRequest().execute()) {
            is MessageResult -> result.convert()
            is OkResult -> {
                val items = ArrayList<ListItem>()

                val available = result.data.benefits
                // filter keeps the server's order within each section. For example, A owned, B not
                // owned and C owned become: owned header, A, C, then unowned header, B.
                val activeCoupons = available.filter { it.owned }
                if (activeCoupons.isNotEmpty()) {
                    items.add(ListItem.HeaderItem(getString(R.string.my_benefits_owned), extraTopSpacing = false, owned = true))
                    items.addAll(activeCoupons.map { ListItem.BenefitItem(it) })
                }

                val expiredCoupons = available.filter { !it.owned }
                // A section and its header appear only when the section is non-empty. The unowned
                // header asks for extra top spacing, which gives it 16 dp of top padding.
                if (expiredCoupons.isNotEmpty()) {
                    items.add(ListItem.HeaderItem(getString(R.string.my_benefits_unowned), extraTopSpacing = true, owned = false))
                    items.addAll(expiredCoupons.map { ListItem.BenefitItem(it) })
                }

                // The server's page info is kept unchanged with the rebuilt item list.
                OkResult(BenefitsPage(result.data.pageInfo, items))
            }
        }
    }
}
