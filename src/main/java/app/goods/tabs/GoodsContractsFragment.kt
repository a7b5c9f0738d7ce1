/*
 * A pager tab listing the trade-up contracts that use one goods. The goods travel in the
 * fragment's arguments as JSON bytes and are decoded on first use. performRequest fetches each
 * page through GoodsContractListRequest with the goods' game and id. Each row is a
 * ContractViewHolder built in code, and the sticky bottom bar holds a single New contract button.
 */
package app.goods.tabs

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import com.netease.buff.core.router.MarketGoodsRouter
import com.netease.buff.market.model.MarketGoodsHeader
import android.widget.LinearLayout
import android.widget.TextView
import app.paging.PagingViewHolder
import app.paging.SelectionPolicy
import com.netease.buff.R
import com.netease.buff.core.activity.list.ListFragment
import com.netease.buff.core.model.jumper.ContractDetailParams
import com.netease.buff.core.model.jumper.Entry
import com.netease.buff.market.model.MarketGoods
import com.netease.buff.tradeUpContract.model.TradeUpContractItem
import extensions.dp
import extensions.toLaunchable
import launcher.EntryLauncher
import ui.dialog.FormEncoder

/**
 * The trade-up contracts tab of the goods page: the contracts that use the goods; a tap opens the
 * contract.
 */
class GoodsContractsFragment : ListFragment() {

    companion object {
        private const val ARG_GOODS = "goods"

        /**
         * Create the fragment only through this, because the lazy goods property needs the bytes
         * stored under ARG_GOODS.
         */
        fun newInstance(goods: MarketGoods): GoodsContractsFragment = GoodsContractsFragment().apply {
            arguments = Bundle().apply { putByteArray(ARG_GOODS, goods.toJsonBytes()) }
        }
    }

    /**
     * Decoded on first access; both !! throw if the arguments lack the bytes or they do not
     * decode.
     */
    private val goods: MarketGoods by lazy { MarketGoods.fromJsonBytes(requireArguments().getByteArray(ARG_GOODS)!!)!! }

    override val titleTextResId: Int = R.string.market_goods_tab_contract

    override val emptyTextResId: Int = R.string.goods_contracts_empty

    override val endedTextResId: Int = R.string.page_list_ended_hint

    override val hasToolbar: Boolean = false

    override val inPager: Boolean = true

    override val basePageSize: Int = 20

    /** The New contract button ([initSelectionBar]) shows below the list. */
    override val showSelectionBar: Boolean = true

    /**
     * startPage and pageSize become page_num and page_size of the request.
     */
    override suspend fun performRequest(startPage: Int, pageSize: Int, force: Boolean): Any? =
        GoodsContractListRequest(startPage, pageSize, goods.game, goods.id).fetch()

    /** A new contract is built on the goods page in its trade-up mode, from the goods' sell orders. */
    override fun initSelectionBar() {
        super.initSelectionBar()
        // Clears whatever the base call put in the bar, so the button added below is the only view
        // in it.
        viewStickyBottomBar.removeAllViews()
        viewStickyBottomBar.addView(Button(requireContext()).apply {
            setText(R.string.contract_new)
            setOnClickListener {
                // Opens the goods page for the same goods id and game, passes a header built from
                // the goods as its initial info, and selects the trade-up contract mode.
                MarketGoodsRouter.launchActivity(requireActivity().toLaunchable(), goods.id, gameId = goods.game,
                    initGoodsInfo = MarketGoodsHeader[goods], mode = MarketGoodsRouter.MarketGoodsMode.TRADE_UP_CONTRACT)
            }
        })
        // The bar is made visible here, after its contents are replaced.
        viewStickyBottomBar.visibility = View.VISIBLE
    }

    override fun createDataViewHolder(parent: ViewGroup, holderContract: SelectionPolicy, viewType: Int): ContractViewHolder {
        // Each row is a full-width vertical column with 12 dp padding on all sides; its three text
        // lines are added by the holder.
        val padding = parent.resources.dp(12)
        val root = LinearLayout(parent.context).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(padding, padding, padding, padding)
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
        return ContractViewHolder(root)
    }

    /** A contract row: its title, author and summary. */
    class ContractViewHolder(private val root: LinearLayout) : PagingViewHolder<TradeUpContractItem>(root) {
        private val titleView = TextView(root.context).apply { maxLines = 1 }
        private val authorView = TextView(root.context).apply { maxLines = 1 }
        private val summaryView = TextView(root.context).apply { maxLines = 2 }
        /**
         * The click listener is set once in init, so it reads this field to open whichever
         * contract the row shows now; before the first bind it is null and a tap does nothing.
         */
        private var item: TradeUpContractItem? = null

        init {
            root.addView(titleView)
            root.addView(authorView)
            root.addView(summaryView)
            root.setOnClickListener {
                val contract = item ?: return@setOnClickListener
                // Opens the contract detail screen for the contract's game, with its id encoded as
                // JSON params.
                EntryLauncher.launch(root.context.toLaunchable(), Entry(
                    type = Entry.Type.CONTRACT_DETAIL.value,
                    gameCompat = contract.game,
                    params = FormEncoder.toJson(ContractDetailParams(id = contract.id))
                ))
            }
        }

        override fun bind(dataPosition: Int, item: TradeUpContractItem) {
            this.item = item
            titleView.text = item.title.orEmpty()
            authorView.text = item.author?.nickname.orEmpty()
            // The summary falls back to the description, then to empty text. A missing title or
            // author nickname also shows as empty.
            summaryView.text = item.summary ?: item.description.orEmpty()
        }
    }
}
