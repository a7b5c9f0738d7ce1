/*
 * Shows the auction rows of the shared AuctionListingViewModel as a single-page list and lists
 * them one at a time. The rows are never fetched: performRequest wraps the view model's active
 * items. Each row view reads coupons, stacking and config through the item view contract, which
 * also sends coupon taps to the coupon picker and field checks to validateItem. A picked coupon
 * comes back through onActivityResult to the view model before the rows and the fee are redrawn.
 * submit validates every row and starts the pay flow for the first. On success it removes that
 * row, reloads and calls itself again, so the rows are listed in order.
 */
package com.netease.buff.fast_auction.ui

import android.app.Activity
import android.content.Intent
import android.content.res.Resources
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import app.endpoints.OkResult
import app.listing.router.MembershipRouter
import app.paging.PagingViewHolder
import app.paging.SelectionPolicy
import app.pay.PayUtils
import app.trade.contract.AuctionListingContract
import auction.AuctionListingItem
import auction.InputErrorType
import auction.InputValidResult
import com.netease.buff.R
import com.netease.buff.core.BuffActivity
import com.netease.buff.core.activity.list.ListFragment
import com.netease.buff.core.model.config.AuctionConfig
import com.netease.buff.core.network.ValidatedResult
import com.netease.buff.databinding.AuctionListingBottomBarBinding
import com.netease.buff.fast_auction.ui.view.AuctionListingItemView
import com.netease.buff.market.model.auction.AuctionListingAsset
import com.netease.buff.userCenter.model.Coupon
import delegates.fragmentLazy
import extensions.fitNavigationBar
import kotlinx.coroutines.launch
import listing.ItemViewContract
import market.bid.response.WrapTortaNorResponse
import order.OrderMode
import origin.OriginPage
import tortanor.listing.AuctionListingViewModel
import util.ViewUtils

/**
 * The auction listing form: one [AuctionListingItemView] a row, for the items of
 * [AuctionListingViewModel]. The button below lists the rows for auction one after the other (each
 * deposit paid through its own pay flow); a listed row leaves the page, which closes once no row is left.
 */
class AuctionListingFragment : ListFragment() {

    companion object {
        /**
         * Request code of the coupon picker, matched in onActivityResult.
         */
        private const val REQUEST_COUPON = 1
    }

    override val titleTextResId: Int = R.string.auction_listing_title

    override val emptyTextResId: Int = R.string.auction_listing_empty

    override val endedTextResId: Int = R.string.auction_listing_ended

    /**
     * The selection bar is shown, but initSelectionBar replaces its content with the listing
     * bottom bar.
     */
    override val showSelectionBar: Boolean = true

    /**
     * A single page, since all rows come at once from the view model.
     */
    override val multiPage: Boolean = false

    /**
     * Shared with the host activity, which initializes it with the listing data before this
     * fragment is added.
     */
    private val viewModel: AuctionListingViewModel by activityViewModels()

    /**
     * Set in initSelectionBar; while it is null, updateFee and submit leave the bar untouched.
     */
    private var bottomBarBinding: AuctionListingBottomBarBinding? = null

    /** The row whose coupon picker is open. */
    private var couponItem: AuctionListingItem? = null

    /**
     * Created lazily for the fragment; its getters read the view model on each call, so row views
     * see the current coupons and items.
     */
    private val itemViewContract by fragmentLazy(this) {
        object : ItemViewContract {
            override val coupons: List<Coupon> get() = viewModel.coupons_
            override val isOwner: Boolean get() = viewModel.stack
            override val couponIds: List<String> get() = viewModel.getCouponNames()
            override val orderMode: OrderMode get() = viewModel.getMarketConfig()
            override val originPage: OriginPage get() = viewModel.getOriginPage()
            override val auctionListingItems: List<AuctionListingItem> get() = viewModel.activeItems

            /**
             * Starting price edits trigger nothing here; the fee is refreshed only on load and
             * after a coupon pick.
             */
            override fun onStartingPriceChanged(startingPrice: Double) {}

            override fun onCouponClick(item: AuctionListingItem) {
                // Remembered so onActivityResult knows which row the picked coupon belongs to.
                couponItem = item
                // Passes the view model's coupon ids without this row's current coupon, that
                // coupon as the current pick, and the row's Steam id and goods id.
                val intent = MembershipRouter.buildCouponIntent(
                    activity, null, emptyList(), couponIds.filter { it != item.inputData.feeDiscountCouponId },
                    item.inputData.feeDiscountCouponId, false, false, item.steamId, item.sellingItem.id
                )
                startActivityForResult(intent, REQUEST_COUPON)
            }

            override fun validate(item: AuctionListingItem, resources: Resources, errorType: InputErrorType): InputValidResult =
                validateItem(item, resources, errorType)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Pull-to-refresh is off, because the rows come from the view model and not from a
        // request.
        viewRefreshView.isEnabled = false
        viewToolbar.setTitle(getString(R.string.auction_listing_title))
    }

    override fun initSelectionBar() {
        super.initSelectionBar()
        // The default selection bar content is removed before the bottom bar is inflated into the
        // bar.
        viewSelectionBar.removeAllViews()
        val binding = AuctionListingBottomBarBinding.inflate(ViewUtils.layoutInflater(viewSelectionBar), viewSelectionBar, true)
        bottomBarBinding = binding
        binding.submit.setOnClickListener { submit() }
        viewSelectionBar.fitNavigationBar()
        // The bar consumes every touch, so taps on it never reach the list beneath it.
        binding.root.setOnTouchListener { _, _ -> true }
    }

    override fun createDataViewHolder(parent: ViewGroup, holderContract: SelectionPolicy, viewType: Int): PagingViewHolder<AuctionListingItem> {
        val view = AuctionListingItemView(requireContext(), itemViewContract)
        return object : PagingViewHolder<AuctionListingItem>(view) {
            override fun render(dataPosition: Int, item: AuctionListingItem) {
                // Each render rebinds the goods, the inputs and the coupon, because row views are
                // reused.
                view.bindGoods(item)
                view.bindItem(item)
                view.bindFeeDiscountCoupon(item)
                // The listing rules show under the last row.
                view.updateRuleDesc(dataPosition == viewModel.activeItems.size - 1, AuctionConfig.listingRule)
            }
        }
    }

    /**
     * startPage, pageSize and force are ignored; the list is handed over as a copy, so later
     * removals in the view model do not change a page that is already loaded.
     */
    override suspend fun performRequest(startPage: Int, pageSize: Int, force: Boolean): ValidatedResult<WrapTortaNorResponse> {
        // All rows come from the view model in one page.
        return OkResult(WrapTortaNorResponse(ArrayList(viewModel.activeItems)))
    }

    override fun onLoaded() {
        super.onLoaded()
        // Runs on every load, including the reload after a listed row is removed, so the fee
        // always covers the rows that remain.
        updateFee()
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Copied to a local so that the null check holds for the calls below.
        val item = couponItem
        // Ignored unless it is the coupon picker's OK result with data, for a row that is still
        // remembered.
        if (requestCode == REQUEST_COUPON && resultCode == Activity.RESULT_OK && data != null && item != null) {
            viewModel.onCouponSelected(data, item)
            adapter.notifyDataSetChanged()
            updateFee()
        }
    }

    /** Shows the listing fee of the rows in the bottom bar. */
    private fun updateFee() {
        // A snapshot of the rows; with no rows the fee text keeps its last value.
        val items = viewModel.activeItems.toList()
        if (items.isEmpty()) return
        // On failure, the message is toasted and the bar keeps its previous fee text.
        launchOnUI {
            viewModel.calcSellFeeResult(items, onSuccess = { text ->
                bottomBarBinding?.fee?.text = text
            }, onFail = { message ->
                toastShort(message)
            })
        }
    }

    /**
     * The check of [errorType] on [item]: a starting price out of the server's range, a buyout
     * price missing (when the config requires one) or out of range. A field left blank is invalid
     * but shows no message until the user lists.
     */
    private fun validateItem(item: AuctionListingItem, resources: Resources, errorType: InputErrorType): InputValidResult {
        // The row's position, or -1 if it is no longer active; it goes into the result along with
        // the row's unique id.
        val index = viewModel.activeItems.indexOf(item)
        val input = item.inputData
        // Example: with minSellPrice 10.0, maxSellPrice 100.0 and a starting price of 5.0, the
        // message is the range error naming 10.0 and 100.0. With no starting price, the message is
        // an empty string, which still counts as invalid.
        val message: String? = when (errorType) {
            InputErrorType.STARTING_PRICE_INPUT_WRONG -> when {
                item.isStartingPriceValid -> null
                input.startingPrice == null -> ""
                else -> resources.getString(R.string.auction_starting_price_error, item.minSellPrice.toString(), item.maxSellPrice.toString())
            }
            // This check fails only when a buyout price is required and absent; a buyout price
            // that is out of range is caught by BUYOUT_PRICE_INPUT_WRONG.
            InputErrorType.BUYOUT_PRICE_REQUIRED ->
                if (AuctionConfig.isBuyoutPriceRequired && input.buyoutPrice == null) "" else null
            InputErrorType.BUYOUT_PRICE_INPUT_WRONG -> when {
                item.isBuyoutPriceValid -> null
                input.buyoutPrice == null -> ""
                else -> resources.getString(R.string.auction_buyout_price_error, item.minBuyoutPrice.toString(), item.maxBuyoutPrice.toString())
            }
        }
        // A null message means valid. An empty message gives an invalid result with no text, so
        // submit falls back to its generic fill-prices toast.
        return InputValidResult(message == null, item.uniqueId, index, errorType.takeIf { message != null }, message?.takeIf { it.isNotEmpty() }, null)
    }

    /** Lists the first row for auction, once the fields of all rows are valid; the next row follows once it is listed. */
    private fun submit() {
        val binding = bottomBarBinding ?: return
        // Nothing happens when there are no rows or before the bottom bar exists.
        val item = viewModel.activeItems.firstOrNull() ?: return
        val res = resources
        // All three checks run for each row in turn, and the first failure in that order is
        // reported. For example, a bad buyout price on row 1 is shown ahead of a blank starting
        // price on row 2.
        val failed = viewModel.activeItems.flatMap { row ->
            listOf(InputErrorType.STARTING_PRICE_INPUT_WRONG, InputErrorType.BUYOUT_PRICE_REQUIRED, InputErrorType.BUYOUT_PRICE_INPUT_WRONG)
                .map { validateItem(row, res, it) }
        }.firstOrNull { !it.valid }
        // Read before the checks; the closing-time check below guarantees it is non-null when the
        // !! further down runs.
        val closingTimeMillis = item.inputData.closingTimeMills
        when {
            failed != null -> {
                toastShort(failed.msg ?: getString(R.string.auction_listing_fill_prices))
                return
            }
            // Every row, not only the first, must have a closing time before anything is listed.
            viewModel.activeItems.any { it.inputData.closingTimeMills == null } -> {
                toastShort(getString(R.string.auction_listing_pick_closing_time))
                return
            }
        }
        val host = activity as BuffActivity
        // A stacked row lists all the items of its goods together.
        val items = if (viewModel.stack) {
            // Rows that share the first row's sort key go out in one auction, with the first row's
            // prices, coupon and closing time.
            viewModel.activeItems.filter { it.sellingItem.sortKey == item.sellingItem.sortKey }
        } else {
            listOf(item)
        }
        val assets = items.map {
            val asset = it.sellingItem.sellInfo.assetInfo
            AuctionListingAsset(asset.assetId, asset.classId, asset.instanceId, asset.contextId, asset.goodsId)
        }
        // The row's computed deposit is stored in its input before the pay flow reads it.
        item.inputData.depositPrice = item.depositPrice
        // The button shows loading until the contract's reset, dismissLoading or onSuccess
        // restores it.
        binding.submit.loading()
        PayUtils.launchAuctionCreate(
            contract = object : AuctionListingContract {
                // Chains the next listing. The listed row is removed; if none are left, the
                // activity returns RESULT_OK and closes. Otherwise the list reloads and submit
                // runs for the new first row.
                override fun onSuccess(id: String) {
                    binding.submit.reset()
                    viewModel.removeSellingItem(item)
                    if (viewModel.activeItems.isEmpty()) {
                        host.setResult(Activity.RESULT_OK)
                        host.finish()
                    } else {
                        reload()
                        submit()
                    }
                }

                override fun dismissLoading() {
                    binding.submit.reset()
                }

                override fun reset() {
                    binding.submit.reset()
                }
            },
            host = host,
            button = binding.submit,
            gameId = item.sellingItem.sellInfo.goods.game,
            goodsId = item.sellingItem.id,
            startingPrice = item.inputData.startingPrice ?: 0.0,
            buyoutPrice = item.inputData.buyoutPrice,
            depositPrice = item.inputData.depositPrice,
            endTimeSeconds = closingTimeMillis!! / 1000,
            couponId = item.inputData.feeDiscountCouponId,
            assets = assets,
            steamId = item.steamId,
        )
    }
}
