/*
 * Shows recommended goods in a three-column grid, asking for nine per load. load stores the game,
 * page name and listener, then calls refresh. refresh fetches page 1 in a coroutine launched from
 * the hosting activity and replaces the list that the adapter reads. load must come first, or
 * refresh runs with an empty game and no listener. A tap on a cell opens that goods through
 * MarketGoodsRouter, and detaching cancels a pending fetch.
 */
package com.netease.buff.market.recommend.ui

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import api.BaseResponse
import app.endpoints.OkResult
import app.like.formatCurrencyFromDefaultString
import app.recommend.request.RecommendPageRequest
import com.netease.buff.core.network.MessageResult
import com.netease.buff.core.router.MarketGoodsRouter
import com.netease.buff.market.model.Goods
import extensions.dp
import extensions.findBuffActivity
import extensions.loadImage
import extensions.onClick
import extensions.toLaunchable
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import recommend.RecommendPageType

/**
 * A grid of goods recommended to the user, loaded with [load] and again with [refresh]; a tap opens
 * the goods. The [Listener] hears whether there is something to show.
 */
class PersonalizedRecommendView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : RecyclerView(context, attrs) {

    /** What became of a load. */
    interface Listener {
        /** The load failed with [messageResult]. */
        fun onRecommendResult(messageResult: MessageResult<out BaseResponse>)

        /** Goods were loaded and are shown. */
        fun onShow()

        /** Nothing to recommend. */
        fun onHide()
    }

    /**
     * Shared by refresh and GoodsAdapter; it is cleared and refilled only when a fetch succeeds.
     */
    private val goods = mutableListOf<Goods>()
    private var game: String = ""
    private var pageName: String? = null
    private var listener: Listener? = null
    /**
     * One fetch at a time: each refresh cancels the previous one, so an older response cannot
     * overwrite a newer list.
     */
    private var job: Job? = null

    init {
        layoutManager = GridLayoutManager(context, SPAN_COUNT)
        adapter = GoodsAdapter()
    }

    /** Loads the recommendations of [game] for the page [recommendSource] (else [scene]). */
    fun load(game: String, recommendSource: String?, scene: String, listener: Listener) {
        this.game = game
        this.pageName = recommendSource ?: scene
        this.listener = listener
        refresh()
    }

    /** Loads the recommendations again. */
    fun refresh() {
        // Without a buff activity in the context, nothing loads and the listener hears nothing.
        val activity = context.findBuffActivity() ?: return
        job?.cancel()
        job = activity.launch {
            when (val result = RecommendPageRequest(1, PAGE_SIZE, game, pageName, RecommendPageType.GOODS).execute()) {
                is MessageResult -> listener?.onRecommendResult(result)
                is OkResult -> {
                    goods.clear()
                    // Entries with null goods are dropped, so nine entries with two nulls give
                    // seven cells.
                    goods.addAll(result.data.data.items.mapNotNull { it.goods })
                    adapter?.notifyDataSetChanged()
                    // A list that is empty after filtering counts as nothing to recommend, so
                    // onHide fires even when the server sent only null entries.
                    if (goods.isEmpty()) listener?.onHide() else listener?.onShow()
                }
            }
        }
    }

    /**
     * Cancelled before detaching, so a late result cannot update a grid that has left the screen.
     */
    override fun onDetachedFromWindow() {
        job?.cancel()
        super.onDetachedFromWindow()
    }

    private class GoodsHolder(val root: LinearLayout, val icon: ImageView, val name: TextView, val price: TextView) : ViewHolder(root) {
        /**
         * Set on each bind; until the first bind, a tap does nothing.
         */
        var goods: Goods? = null

        init {
            root.onClick {
                val item = goods ?: return@onClick
                MarketGoodsRouter.launchFromGoods(root.context.toLaunchable(), item.id, item.game, initGoods = item)
            }
        }
    }

    private inner class GoodsAdapter : Adapter<GoodsHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GoodsHolder {
            // Each cell's icon is a 64dp square.
            val size = parent.resources.dp(64)
            val root = LinearLayout(parent.context).apply {
                orientation = LinearLayout.VERTICAL
                gravity = Gravity.CENTER_HORIZONTAL
                layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
            }
            val icon = ImageView(parent.context)
            val name = TextView(parent.context).apply { maxLines = 1 }
            val price = TextView(parent.context)
            root.addView(icon, LinearLayout.LayoutParams(size, size))
            root.addView(name)
            root.addView(price)
            return GoodsHolder(root, icon, name, price)
        }

        override fun getItemCount(): Int = goods.size

        override fun onBindViewHolder(holder: GoodsHolder, position: Int) {
            val item = goods[position]
            holder.goods = item
            holder.icon.loadImage(item.iconUrl, item.game)
            holder.name.text = item.name
            // With no lowest price, the text is set to empty, so a recycled cell does not keep its
            // old price.
            holder.price.text = item.sellMinPrice?.formatCurrencyFromDefaultString().orEmpty()
        }
    }

    companion object {
        private const val SPAN_COUNT = 3
        /**
         * Asked for on each request; with three columns, a full page fills three rows.
         */
        private const val PAGE_SIZE = 9
    }
}
