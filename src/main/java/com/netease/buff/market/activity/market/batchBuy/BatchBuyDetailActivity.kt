/*
 * Shows a batch-purchase screen for one goods item: its sell orders can be re-sorted through a
 * popup or removed by swiping, and the pay bar's submit button sends the remaining orders to the
 * pay preview. Arguments pass through a static slot that launch fills and onCreate empties, so
 * launch has to be the way in. The adapter is shared by the sort popup, the swipe handler and the
 * submit handler, and its orders are exactly what gets paid for. Outcomes are reported to the
 * caller's callback, and onClose is reported on finish once arguments were taken.
 */
package com.netease.buff.market.activity.market.batchBuy

import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.netease.buff.core.BuffActivity
import com.netease.buff.core.PersistentConfig
import com.netease.buff.market.search.model.buildFilterParams
import com.netease.ps.sparrow.activity.ActivityLaunchable
import com.netease.buff.databinding.BatchBuyDetailBinding
import com.netease.buff.databinding.ChoiceItemBinding
import decoration.DividerDecoration
import decoration.SpacingItemDecoration
import launchargs.BatchBuyActivityArgs
import orderlist.BatchBuyAdapter
import orderlist.SortType
import app.pay.PayUtils
import app.pay.TradePage
import app.trade.contract.BatchBuyContract
import app.ui2.PopupHelper
import com.netease.buff.R
import swipe.SwipeCallback
import util.dpToPx
import extensions.getColorCompat
import extensions.dimen
import extensions.getDrawableCompat
import util.toCents
import util.toDoubleOr
import extensions.toPriceString
import extensions.onClick
import extensions.scrollToTop
import extensions.show

class BatchBuyDetailActivity: BuffActivity() {

    companion object {

        /**
         * 由 launch 设置，onCreate 取出后立即清空。
         */
        private var pendingArgs: BatchBuyActivityArgs? = null

        /**
         * The arguments go into the companion slot instead of the Intent, so an activity created
         * without a preceding launch finds null and closes at once.
         */
        fun launch(launchable: ActivityLaunchable, batchBuyActivityArgs: BatchBuyActivityArgs, requestCode: Int? = null) {
            pendingArgs = batchBuyActivityArgs
            val intent = Intent(launchable.launchableContext, BatchBuyDetailActivity::class.java)
            launchable.startLaunchableActivity(intent, requestCode)
        }

    }

    /**
     * Stays null when onCreate bails out, so finish then reports no onClose.
     */
    private var batchBuyActivityArgs: BatchBuyActivityArgs? = null

    override val pvTitleRes: Int = R.string.title_batchbuy_detailactivity

    /**
     * Compared by equality in the popup, both to highlight the current row and to skip re-sorting
     * when the same entry is tapped again.
     */
    private var selectedSort: SortType? = null

    /**
     * Every finish call, whether after a successful payment or after the last order is swiped
     * away, reports onClose first when arguments were stored.
     */
    override fun finish() {
        batchBuyActivityArgs?.callback?.onClose()
        super.finish()
    }

    private val binding by lazy { BatchBuyDetailBinding.inflate(layoutInflater) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        val batchBuyActivityArgs = pendingArgs
        // Clearing the slot right away means a later onCreate without a new launch sees null and
        // closes.
        pendingArgs = null
        // Closes when no arguments were handed over or the host activity that launched this screen
        // is already finishing.
        if (batchBuyActivityArgs == null || batchBuyActivityArgs.hostActivity.isFinishing) {
            activity.finish()
            return
        }
        this.batchBuyActivityArgs = batchBuyActivityArgs
        setupContent(batchBuyActivityArgs)
    }

    private fun setupFilter(adapter: BatchBuyAdapter, sorts: List<SortType>) {
        // first() would throw on an empty list; setupContent always passes at least the two price
        // sorts, and in that fallback PRICE_ASC becomes the default.
        selectedSort = sorts.first()
        adapter.applySort(selectedSort!!)
        binding.filterBar.text = getString(selectedSort!!.labelRes)
        binding.filterBar.show()
        binding.filterBar.onClick {
            PopupHelper.showListPopup(activity, items = sorts,
                    bindItem = { view, sort, popupWindow ->
                        with(ChoiceItemBinding.bind(view)) {
                            text.text = getString(sort.labelRes)
                            text.setBackgroundColor(if (sort == selectedSort) this@BatchBuyDetailActivity.getColorCompat(R.color.choice_background_selected) else this@BatchBuyDetailActivity.getColorCompat(R.color.choice_background))
                            // Widens the end padding to 48dp on every row of the popup.
                            text.setPaddingRelative(text.paddingStart, text.paddingTop, resources.dpToPx(48), text.paddingBottom)
                            root.onClick {
                                // Tapping the current sort only dismisses the popup; a different
                                // sort re-sorts the adapter, relabels the bar and scrolls back to
                                // the top.
                                if (selectedSort != sort) {
                                    selectedSort = sort
                                    adapter.applySort(sort)
                                    binding.filterBar.text = getString(sort.labelRes)
                                    binding.list.scrollToTop()
                                }
                                popupWindow.dismiss()
                            }
                        }
                    },
                    anchor = binding.filterBar, gravity = Gravity.START or Gravity.BOTTOM, fallbackGravity = Gravity.START or Gravity.TOP)
        }
    }

    private fun setupContent(batchBuyActivityArgs: BatchBuyActivityArgs) {
        val goods = batchBuyActivityArgs.goods
        binding.toolbar.setTitle(if (goods.name.isNotBlank()) goods.name else getString(R.string.text_batch_buy_default_title))
        val adapter = BatchBuyAdapter(goods, binding.payBar)
        binding.list.adapter = adapter
        binding.list.layoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
        // toMutableList makes a new list, so removeItem edits the adapter's copy and not the list
        // held in the arguments.
        adapter.setItems(batchBuyActivityArgs.sellOrders.toMutableList())
        val resources = resources
        binding.list.addItemDecoration(SpacingItemDecoration(resources, left = dimen(R.dimen.page_spacing), right = dimen(R.dimen.page_spacing)))

        val chooseDrawable = resources.getDrawableCompat(R.drawable.list_divider)
        // Integer math, e.g. a divider_spacing of 12px gives an 8px inset.
        val dividerHeight = resources.getDimensionPixelSize(R.dimen.divider_spacing) * 2 / 3
        binding.list.addItemDecoration(DividerDecoration(activity, chooseDrawable, insetsH = dividerHeight))
        val itemTouchHelper = ItemTouchHelper(object : SwipeCallback(activity) {
            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
                // When the swipe removes the last order the screen closes, so the submit handler
                // normally sees a non-empty list.
                adapter.removeItem(viewHolder.bindingAdapterPosition)

                if (adapter.orders.isEmpty()) {
                    this@BatchBuyDetailActivity.activity.finish()
                }
            }
        })
        itemTouchHelper.attachToRecyclerView(binding.list)
        binding.list.addItemDecoration(DividerDecoration.create(activity))

        val errPadding = resources.getDimensionPixelOffset(R.dimen.card_padding)
        // Posting waits until the pay bar has been laid out; before that its height would read as
        // 0, and the top spacing would not match the bar.
        binding.payBar.root.post {
        val headerHeight = binding.payBar.root.height
        val divider = getColorCompat(R.color.divider)
        val infoBlockHeight = resources.getDimensionPixelSize(R.dimen.info_block_height)
        binding.list.addItemDecoration(SpacingItemDecoration(resources, top = headerHeight, dividerColor = divider, left = errPadding, right = errPadding, dividerHeight = infoBlockHeight))
        }

        // 磨损数据完整时才提供全部排序方式
        val hasCustomPaintWears = goods.paintWearChoices.isNullOrEmpty().not() && goods.paintWearRange.isNullOrEmpty().not() && goods.paintWearRange?.size == 2 && goods.paintWearChoices?.all { it.size == 2 } == true
        // The full SortType list is offered only when wear choices are non-empty and each has two
        // values and the wear range has exactly two values; otherwise only the two price sorts
        // appear.
        val sorts = (if (hasCustomPaintWears) {
            SortType.values().toList()
        } else {
            listOf(SortType.PRICE_ASC, SortType.PRICE_DESC)
        })
        setupFilter(adapter, sorts)

        val submitButton = binding.payBar.submit
        submitButton.onClick {
            val selectedItems = adapter.orders

            if (selectedItems.isEmpty()) {
                // Resets the button and stops, with no pay preview, when no orders remain.
                submitButton.reset()
                return@onClick
            }

            val freeDeliveryGameIds = PersistentConfig.appConfigOrDefault.appDataConfig.batchPurchaseP2PGames
            // p2pMode is true only for games listed in the batch purchase P2P config.
            val useSteamBalance = (goods.game in freeDeliveryGameIds)
            binding.payBar.submit.showLoading()

            val batchBuyContract = object : BatchBuyContract {
                // Success reports to the callback and then finishes, which also reports onClose;
                // failure and cancel leave the screen open.
                override fun onSuccess() {
                    batchBuyActivityArgs.callback.onSuccess()
                    finish()
                }

                override fun onFailure() {
                    batchBuyActivityArgs.callback.onFailure()
                }

                override fun onCancel() {
                    batchBuyActivityArgs.callback.onCancel()
                }
            }

            // Each price string is parsed, with 0.0 on failure, turned into cents, summed and
            // divided by 100: "1.10" and "2.25" give 110 + 335 - 110 = 335 cents, so 3.35. The
            // orders are passed sorted by ascending price whatever sort is shown, unparseable
            // prices count as 0 and sort first, and filter params are built only when extras
            // exist, otherwise null.
            PayUtils.launchPayPreview(
                    scope = activity,
                    context = activity,
                    launcher = activity,
                    price = (selectedItems.sumOf { it.price.toDoubleOr(0.0).toCents() } / 100.0).toPriceString(),
                    gameId = goods.game,
                    p2pMode = useSteamBalance,
                    goodsId = goods.id,
                    sellOrders = selectedItems.sortedBy { it.price.toDoubleOrNull() ?: 0.0 },
                    goods = goods,
                    buyButton = submitButton,
                    page = TradePage.BATCH_PURCHASE,
                    host = activity,
                    contract = batchBuyContract,
                    payPreviewFilters = batchBuyActivityArgs.extras?.let { buildFilterParams(PersistentConfig.appConfigOrDefault.appDataConfig.batchPurchaseConfig, it) }
            )
        }
    }
}
