/*
 * Lists the goods overview of one package inside a pager, loading it with PackageOverviewRequest
 * for the game and sell order id read from the "_arg" extra. Each OkResult goes through
 * MelnoTecItemViewHolder.prepareResponse before paging. parseResponse also passes the response's
 * summary to the parent fragment when that parent is a PackageDetailFragment. Each row is a
 * MelnoTecItemViewHolder over a new GoodsItemFullWidthView.
 */
package melnotec

import android.view.ViewGroup
import com.netease.buff.core.activity.list.ListFragment
import com.netease.buff.core.network.MessageResult
import com.netease.buff.core.network.ValidatedResult
import com.netease.buff.market.model.MelnoTecDetailItem
import com.netease.buff.market.view.goodsList.GoodsItemFullWidthView
import com.netease.buff.package_deal.response.PackageOverviewResponse
import app.endpoints.OkResult
import app.paging.PagingViewHolder
import app.paging.SelectionPolicy
import request.PackageOverviewRequest
import com.netease.buff.R
import util.dpToPx

class PackageDetailOverviewFragment : ListFragment() {
    override val titleTextResId = R.string.package_overview_title
    override val emptyTextResId = R.string.package_overview_empty
    override val endedTextResId = R.string.package_overview_ended
    override val style = ListFragment.ListStyle.LIST
    override val inPager = true
    override val listDividerMargin: Int? = 0
    override val monitorCurrencyChanges = true
    override val multiPage = true
    override val hasSearchBar = false

    /**
     * Converts 80 dp to pixels through the fragment's resources on first access and reuses the
     * result afterwards.
     */
    override val bottomSpaceOverride: Int? by lazy {
        resources.dpToPx(80)
    }

    /**
     * Throws if the "_arg" extra is missing or is not a PackageDetailFragment.Args. It is read on
     * first use, not when the fragment is created.
     */
    private val args by lazy {
        (requireArguments().getSerializable("_arg") as? PackageDetailFragment.Args)!!
    }

    override fun parseResponse(result: OkResult<*>): Pair<*, *> {
        val parent = parentFragment
        if (parent is PackageDetailFragment) {
            // The cast relies on performRequest, which only yields an OkResult when the
            // PackageOverviewResponse request succeeds.
            parent.updateSummary(true, (result.data as PackageOverviewResponse).data.summary)
        }


        return super.parseResponse(result)
    }

    override suspend fun performRequest(startPage: Int, pageSize: Int, force: Boolean): ValidatedResult<*> {
        // The same request is made for every page; a MessageResult is converted, and an OkResult
        // is prepared and returned unchanged.
        return PackageOverviewRequest(args.game, args.sellOrderId).call().let {
            when(it) {
                is OkResult -> MelnoTecItemViewHolder.prepareResponse(it)
                is MessageResult -> it.convert()
            }
        }
    }

    override fun createDataViewHolder(parent: ViewGroup, holderContract: SelectionPolicy, viewType: Int): PagingViewHolder<MelnoTecDetailItem> {
        return MelnoTecItemViewHolder(GoodsItemFullWidthView(parent.context))
    }
}
