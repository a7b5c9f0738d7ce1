package com.netease.buff.usershow.ui

import android.content.Context
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.PopupMenu
import android.widget.TextView
import com.netease.buff.market.search.filter.FilterHelper
import router.UserShowRouter

/**
 * The filter bar above a user-show thumbnail list: it shows the sort order the list is loaded in
 * and lets the user pick another of the orders given to [setup].
 */
class UserShowToolbarView(context: Context) : LinearLayout(context) {

    /** What the list does when the bar changes the game it lists. */
    interface Listener {
        fun onGameChanged(newGame: String)
    }

    private val orderView = TextView(context).apply {
        val padding = (12 * resources.displayMetrics.density).toInt()
        setPadding(padding, padding, padding, padding)
        gravity = Gravity.CENTER_VERTICAL
    }

    private var orders: List<FilterHelper.SortOption> = emptyList()

    private var onOrderChanged: () -> Unit = {}

    /** The sort order picked in the bar. */
    var order: FilterHelper.SortOption = FilterHelper.SortOption.TIME
        set(value) {
            field = value
            orderView.setText(value.displayNameResId)
        }

    /** The sort order the list requests its pages in. */
    val thumbnailSortOrder: FilterHelper.SortOption get() = order

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL or Gravity.END
        addView(orderView)
        orderView.setOnClickListener { showOrderMenu() }
    }

    /**
     * Fills the bar for the list of [gameId] in [mode] with the sort [orders]; [onReload] runs when
     * the user picks another order, [onShown] once the bar is set up. With [filterEnabled] false
     * the order can't be changed. The bar offers no game switch, so [listener] hears of none yet.
     */
    fun setup(
        gameId: String,
        mode: UserShowRouter.UserShowThumbnailMode,
        orders: List<FilterHelper.SortOption>,
        onReload: () -> Unit,
        onShown: () -> Unit,
        filterEnabled: Boolean,
        listener: Listener
    ) {
        this.orders = orders
        this.onOrderChanged = onReload
        if (order !in orders && orders.isNotEmpty()) {
            order = orders.first()
        } else {
            order = order
        }
        orderView.isEnabled = filterEnabled
        onShown()
    }

    private fun showOrderMenu() {
        if (orders.size < 2) {
            return
        }
        val menu = PopupMenu(context, orderView)
        orders.forEachIndexed { index, option ->
            menu.menu.add(0, index, index, option.displayNameResId)
        }
        menu.setOnMenuItemClickListener { item ->
            val picked = orders[item.itemId]
            if (picked != order) {
                order = picked
                onOrderChanged()
            }
            true
        }
        menu.show()
    }
}
