/*
 * Shows the goods related to one item or container as a one-page list: a header bound with the
 * response data, the related goods, then an optional special-item entry and an optional overview
 * entry. performRequest loads the relations using the args passed to newInstance and wraps them in
 * ResponseWrapper with flags taken from those args. parseResponse binds the header, rebuilds
 * rarityGroupsPos and hands the wrapper's items to the list. getAdapterItemViewType and
 * createDataViewHolder map each RelatedItem kind to a view type number and back. Every goods
 * holder reads the one shared rarityGroupsPos map.
 */
package com.netease.buff.csgo.collections.ui.relatedGoods

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.RecyclerView
import com.netease.buff.core.activity.list.ListFragment
import com.netease.buff.core.network.MessageResult
import com.netease.buff.core.network.ValidatedResult
import app.listing.router.CollectionNavigator.SearchParams as RelatedItemsArgs
import app.listing.router.CollectionNavigator.SearchScope
import com.netease.buff.core.view.ToolbarView
import com.netease.buff.market.network.response.MarketGoodsRelatedItemsResponse
import com.netease.buff.databinding.OverviewItemBinding
import com.netease.buff.databinding.RelatedGoodsItemBinding
import com.netease.buff.databinding.IncludedBinding
import app.market.relateditems.RelatedItemsViewHolder
import com.netease.buff.databinding.SpecialItemBinding
import delegates.fragmentProperty
import app.paging.PageInfo
import app.paging.PagingViewHolder
import app.paging.SelectionPolicy
import app.paging.UniqueIdProvider
import app.collections.requests.RelatedItemsRequest
import com.netease.buff.R
import api.BaseResponse
import app.endpoints.OkResult
import extensions.color
import utils.dimension
import extensions.exhaustive
import util.layoutInflater

class MarketGoodsRelatedItemsFragment2 : ListFragment() {

    companion object {

        /**
         * Stores the args under "arg", the key the arg property reads. A fragment made without
         * this call has no such entry and fails the first time arg is read.
         */
        fun newInstance(args: RelatedItemsArgs): MarketGoodsRelatedItemsFragment2 {
            return MarketGoodsRelatedItemsFragment2().also {
                it.arguments = bundleOf(
                    "arg" to args
                )
            }
        }
    }

    /**
     * Looked up through requireView on each access, so it only works while the fragment has a
     * view; onViewCreated is such a place.
     */
    private val toolbar get() = requireView().findViewById<ToolbarView>(R.id.toolbar)

    /** 是否是多分页列表 */
    override var multiPage: Boolean = false

    /** 列表项分割线宽度 */
    override val listDividerWidth by fragmentProperty { dimension(R.dimen.normal) / 2 }

    /** 列表项分割线颜色 */
    override val listDividerColor by fragmentProperty { color(R.color.block) }

    /** 列表项分割线是否带边距 */
    override var listDividerMargins: Boolean = false

    override val titleTextResId: Int = R.string.related_market_goods_title

    override val emptyTextResId: Int = R.string.related_market_goods_empty_text

    /**
     * The end of the list shows the same string as an empty list.
     */
    override val endedTextResId: Int = emptyTextResId

    override val hasToolbar: Boolean = true

    /**
     * Cast from the "arg" entry that newInstance stores; the title, the request and the
     * special-item holder all read their fields from it.
     */
    private val arg by fragmentProperty {
        requireArguments().getSerializable(
            "arg"
        ) as RelatedItemsArgs
    }

    /**
     * Inflated without a parent; headerViewHolder wraps this same view instead of inflating its
     * own.
     */
    override val header: View by fragmentProperty<View> {
        IncludedBinding.inflate(layoutInflater).root
    }

    /**
     * Binds the existing header view, so bindRelatedData in parseResponse updates the very view
     * the list shows.
     */
    private val headerViewHolder by fragmentProperty {
        val binding = IncludedBinding.bind(header)
        RelatedItemsViewHolder(
            binding,
            this@MarketGoodsRelatedItemsFragment2.arg.isContainer,
            arg.containerType,
            arg.scope
        )
    }

    /**
     * Returns the one shared holder on every call, because the header exists only as the single
     * view above.
     */
    override fun createHeaderViewHolder(parent: ViewGroup, holderContract: SelectionPolicy): RecyclerView.ViewHolder {
        return headerViewHolder
    }

    /** 每个稀有度分组的首个物品位置 */
    val rarityGroupsPos = mutableMapOf<String, Int>()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // ALL picks the container or normal-goods title; ONLY_UNUSUAL always uses the container
        // title. A non-null customTitle overrides both. The trailing exhaustive turns the when
        // into an expression, so a new SearchScope value has to be handled here.
        when (arg.scope) {
            SearchScope.ALL -> {
                toolbar.setTitle(
                    arg.customTitle
                        ?: if (arg.isContainer) {
                            getString(R.string.store_browser_container_goods_relation_all_innerRelation)
                        } else {
                            getString(R.string.store_browser_normal_goods_relation_innerRelation)
                        }
                )
            }
            SearchScope.ONLY_UNUSUAL -> {
                toolbar.setTitle(
                    arg.customTitle
                        ?: getString(R.string.store_browser_container_goods_relation_all_innerRelation)
                )
            }
        }.exhaustive
    }

    /**
     * Carries one response together with the two flags that decide which extra entries follow the
     * goods.
     */
    data class ResponseWrapper(
        val resp: MarketGoodsRelatedItemsResponse,
        val enableSpecialItem: Boolean,
        val showOverview: Boolean
    ) : BaseResponse(), PageInfo.Pageable<RelatedItem> {

        /**
         * The special entry needs both the caller's permission (scope ALL, see performRequest) and
         * the server saying the container has one.
         */
        val showSpecialItem = enableSpecialItem && resp.data.hasSpecialItem

        override val items: List<RelatedItem>
            get() {
                // Builds a new list on each read: the goods in server order, then the special
                // entry, then the overview entry, so the goods keep indices 0 to n-1.
                return resp.data.items.mapTo(arrayListOf<RelatedItem>()) {
                    RelatedItem.NormalItem(it)
                }.also { items ->
                    if (showSpecialItem) {
                        // When containerGoods() is null, no special entry is added, even if
                        // showSpecialItem is true.
                        resp.data.containerGoods()?.let { items.add(RelatedItem.SpecialItem(it)) }
                    }

                    if (showOverview) {
                        items.add(RelatedItem.OverviewItem)
                    }
                }
            }

        /**
         * The total counts the goods plus one for each extra entry. For example, 5 goods with both
         * entries shown give a total of 7, reported as a single page.
         */
        override val pageInfo: PageInfo
            get() = PageInfo(resp.data.items.size + (if (showSpecialItem) 1 else 0) + (if (showOverview) 1 else 0), 1, pageCount = 1)

        override fun isValid() = resp.isValid()
    }

    override fun parseResponse(result: OkResult<*>): Pair<PageInfo, List<RelatedItem>> {
        // The cast relies on performRequest always returning a ResponseWrapper for successful
        // loads.
        val resp = (result.data as ResponseWrapper).resp
        headerViewHolder.bindRelatedData(resp.data)
        // The map is cleared and refilled rather than replaced, because each
        // RelatedGoodsViewHolder holds a reference to this same map object.
        rarityGroupsPos.clear()
        // Records the first index of each tag name. Tags A, A, B, A give {A=0, B=2}, since
        // contains skips later hits. Goods without a tag or a display name are left out.
        resp.data.items.forEachIndexed { index, goods ->
            goods.tag?.displayName?.let {
                if (!rarityGroupsPos.contains(it)) {
                    rarityGroupsPos[it] = index
                }
            }
        }
        return (result.data as ResponseWrapper).toPair()
    }

    override suspend fun performRequest(startPage: Int, pageSize: Int, force: Boolean): ValidatedResult<*> {
        // One load fetches the whole list; the relation is chosen only by the arg's id, container
        // flag, container type and scope.
        val response = RelatedItemsRequest(
            arg.id,
            arg.isContainer,
            arg.containerType,
            arg.scope
        ).load()
        return when (response) {
            is OkResult<*> -> OkResult(
                ResponseWrapper(
                    response.data as MarketGoodsRelatedItemsResponse,
                    when (arg.scope) {
                        SearchScope.ALL -> true
                        else -> false
                    }, showOverview = arg.showOverview
                )
            )
            is MessageResult -> response.convert<ResponseWrapper>()
        }
    }

    /**
     * The list items; each kind gives the uniqueId the paging code identifies rows by.
     */
    sealed class RelatedItem : UniqueIdProvider {
        class NormalItem(val data: MarketGoodsRelatedItemsResponse.RelatedGoods) : RelatedItem() {
            override val uniqueId: String
                get() = data.uniqueId

            /**
             * Two goods rows count as equal when their goods data is equal, whether or not they
             * are the same object.
             */
            override fun equals(other: Any?): Boolean {
                if (this === other) return true
                if (other !is NormalItem) return false

                if (data != other.data) return false

                return true
            }

            override fun hashCode(): Int {
                return data.hashCode()
            }

            override fun toString(): String {
                return "NormalItem(data=$data)"
            }
        }

        class SpecialItem(val containerGoods: MarketGoodsRelatedItemsResponse.ContainerGoods) : RelatedItem() {

            /**
             * A constant id: a list holds at most one special entry.
             */
            override val uniqueId: String
                get() = "NE8jxCdAWcMDhKiuZbSyw3vPUastFYRV"

            override fun equals(other: Any?): Boolean {
                if (this === other) return true
                if (other !is SpecialItem) return false

                if (containerGoods != other.containerGoods) return false

                return true
            }

            override fun hashCode(): Int {
                return containerGoods.hashCode()
            }

            override fun toString(): String {
                return "SpecialItem(containerGoods=$containerGoods)"
            }
        }

        /**
         * Carries no data, so one shared object with a constant id is enough.
         */
        object OverviewItem : RelatedItem() {
            override val uniqueId: String
                get() = "azjQAye6O4KBX15EcMf3hVPoYxZD0tpN"
        }
    }

    override fun createDataViewHolder(
        parent: ViewGroup,
        holderContract: SelectionPolicy,
        viewType: Int
    ): PagingViewHolder<RelatedItem> {
        // The numbers must match getAdapterItemViewType below; any other number throws.
        return when (viewType) {
            // Gets the shared group-start map, which parseResponse keeps up to date.
            1 -> RelatedGoodsViewHolder(
                RelatedGoodsItemBinding.inflate(
                    parent.layoutInflater,
                    parent,
                    false
                ),
                rarityGroupsPos
            )
            // The special entry reuses the current arg's id, container flag and type to open that
            // container's unusual goods when tapped.
            2 -> SpecialItemViewHolder(
                SpecialItemBinding.inflate(parent.layoutInflater, parent, false),
                arg.id,
                arg.isContainer,
                arg.containerType
            )
            3 -> OverviewViewHolder(
                OverviewItemBinding.inflate(parent.layoutInflater, parent, false)
            )
            else -> throw IllegalArgumentException("Unknown viewType $viewType")
        }
    }

    /**
     * The cast assumes the adapter only holds RelatedItems; the sealed class makes this when cover
     * every kind.
     */
    override fun getAdapterItemViewType(item: Any, position: Int): Int {
        return when (item as RelatedItem) {
            is RelatedItem.NormalItem -> 1
            is RelatedItem.SpecialItem -> 2
            is RelatedItem.OverviewItem -> 3
        }
    }
}
