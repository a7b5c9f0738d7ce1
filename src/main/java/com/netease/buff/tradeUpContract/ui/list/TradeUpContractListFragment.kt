/*
 * Lists a user's trade-up contracts page by page through ListFragment. The arguments decide whose
 * contracts are listed and where the list sits. performRequest fetches each page with
 * ContractListRequest, and each row is a GoodsContractsFragment.ContractViewHolder around a padded
 * vertical LinearLayout. Without a "source" argument the list stands alone with its own toolbar;
 * with one it sits inside a pager.
 */
package com.netease.buff.tradeUpContract.ui.list

import android.view.ViewGroup
import android.widget.LinearLayout
import app.goods.tabs.GoodsContractsFragment
import app.paging.SelectionPolicy
import app.userinfo.config.AccountConfigStore
import com.netease.buff.R
import com.netease.buff.core.activity.list.ListFragment
import extensions.dp
import tradeuprequest.ContractListRequest

/**
 * The trade-up contracts of a user: a tab of the user page (arguments "source" and "user_id", see
 * [router.TradeUpContractRouter]) or, without arguments, the current user's contracts on their own
 * screen. A tap opens the contract.
 */
class TradeUpContractListFragment : ListFragment() {

    private val source: String? by lazy { arguments?.getString("source") }

    /**
     * The "user_id" argument comes first; without it the current account's id is used, and with
     * neither the request gets a null userId. Being lazy, it is read once, on first use.
     */
    private val userId: String? by lazy { arguments?.getString("user_id") ?: AccountConfigStore.getCurrentUser()?.id }

    override val titleTextResId: Int = R.string.trade_up_contract

    override val emptyTextResId: Int = R.string.contract_list_empty

    override val endedTextResId: Int = R.string.page_list_ended_hint

    /**
     * hasToolbar and inPager are always opposite, since both depend only on whether "source" was
     * given.
     */
    override val hasToolbar: Boolean get() = source == null

    override val inPager: Boolean get() = source != null

    /**
     * Each page asks for 20 contracts.
     */
    override val basePageSize: Int = 20

    /**
     * startPage and pageSize are passed to the request unchanged, together with the userId and
     * source read from the arguments.
     */
    override suspend fun performRequest(startPage: Int, pageSize: Int, force: Boolean): Any? =
        ContractListRequest(startPage, pageSize, userId, source).fetch()

    override fun createDataViewHolder(parent: ViewGroup, holderContract: SelectionPolicy, viewType: Int): GoodsContractsFragment.ContractViewHolder {
        // 12 dp is turned into pixels and used on all four sides.
        val padding = parent.resources.dp(12)
        val root = LinearLayout(parent.context).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(padding, padding, padding, padding)
            // The row fills the list's width and is as tall as its content.
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
        return GoodsContractsFragment.ContractViewHolder(root)
    }
}
