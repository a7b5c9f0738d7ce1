package com.netease.buff.notification.view

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.findViewTreeLifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.asFlow
import com.netease.buff.core.PersistentConfig
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.launch
import android.graphics.drawable.GradientDrawable
import notification.NotificationCounts
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * The badge that marks something new (on a tab, a toolbar icon): hidden until one of the kinds of
 * notification it follows has a count in [NotificationCounts]. Each kind is switched on by its
 * flag; a flag named `buyerTradeOffers` follows the kind `buyer_trade_offers`. With [numberMode]
 * the badge shows the total, otherwise a dot. With [filterThisGame] only the current game's
 * counts (kind `<game>:<kind>`) are added up, with [filterOtherGames] only the other games'.
 */
open class NotificationNewIndicatorView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatTextView(context, attrs, defStyleAttr) {

    private val kinds = linkedSetOf<String>()

    private var job: Job? = null

    var numberMode = false
    var filterThisGame = false
    var filterGlobal = false

    /** Adds up the other games' counts (kind `<game>:<kind>` of a game other than the current one), e.g. on a game switcher. */
    var filterOtherGames = false

    var retrieval by kind()
    var delivery by kind()
    var rentDelivery by kind()
    var sellOrderToConfirm by kind()
    var bargains by kind()
    var bargainToPayNotify by kind()
    var buyOrderToPayNotify by kind()
    var buyOrderToConfirm by kind()
    var buyerTradeOffers by kind()
    var tenantTradeOffers by kind()
    var buyerPendingPayments by kind()
    var tenantPendingPayments by kind()
    var retrievalTrades by kind()
    var brasaViaMessages by kind()
    var rentOutReturnLessorToAcceptItem by kind()
    var rentInToReturn by kind()
    var tradeMessages by kind()
    var socialCommentMessages by kind()
    var socialUpMessages by kind()
    var systemMessages by kind()
    var systemUpdate by kind()
    var feedback by kind()
    var wxBindNotify by kind()
    var customerSerivce by kind()
    var bargainChatSellMessages by kind()
    var bargainChatBuyMessages by kind()
    var auctionBuyer by kind()
    var auctionBuyerEnd by kind()
    var auctionSeller by kind()
    var realName by kind()
    var myCouponNotify by kind()

    /**
     * The local accounts whose counts (as [NotificationCounts.byUser] keeps them) the badge adds up; empty
     * follows the current account's counts.
     */
    var bindingUserIds: List<String> = emptyList()
        set(value) {
            field = value
            update()
        }

    init {
        visibility = GONE
    }

    private fun kind() = object : ReadWriteProperty<NotificationNewIndicatorView, Boolean> {
        override fun getValue(thisRef: NotificationNewIndicatorView, property: KProperty<*>) = kindOf(property) in kinds

        override fun setValue(thisRef: NotificationNewIndicatorView, property: KProperty<*>, value: Boolean) {
            if (value) kinds.add(kindOf(property)) else kinds.remove(kindOf(property))
            update(NotificationCounts.counts)
        }
    }

    private fun kindOf(property: KProperty<*>): String =
        property.name.replace(Regex("([a-z0-9])([A-Z])"), "$1_$2").lowercase()

    /** The number of new notifications of the kinds followed. */
    fun count(counts: Map<String, Int>): Int {
        if (filterOtherGames) {
            val thisGame = "${PersistentConfig.currentGame}:"
            return counts.entries.sumOf { (key, n) -> if (!key.startsWith(thisGame) && key.substringAfter(':', "") in kinds) n else 0 }
        }
        val prefix = if (filterThisGame && !filterGlobal) "${PersistentConfig.currentGame}:" else ""
        return kinds.sumOf { counts["$prefix$it"] ?: 0 }
    }

    /** Shows the counts as they are now, with the kinds and modes just set. */
    fun refreshNow() = update(NotificationCounts.counts)

    /** Shows the counts as they are now; same as [refreshNow]. */
    fun update() = update(NotificationCounts.counts)

    /** Draws a ring of [color] (the colour behind the badge) around a shape background. */
    fun setBgColor(color: Int) {
        (background?.mutate() as? GradientDrawable)?.setStroke((resources.displayMetrics.density + 0.5f).toInt(), color)
    }

    private fun update(counts: Map<String, Int>) {
        val count = if (bindingUserIds.isEmpty()) count(counts)
        else bindingUserIds.sumOf { count(NotificationCounts.byUser[it] ?: emptyMap()) }
        text = if (numberMode && count > 0) (if (count > 99) "99+" else count.toString()) else ""
        visibility = if (count > 0) VISIBLE else GONE
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        val owner = findViewTreeLifecycleOwner() ?: return update(NotificationCounts.counts)
        job = owner.lifecycleScope.launch {
            // A game switch changes what "this game" counts, so the badge is drawn again.
            NotificationCounts.changes.combine(PersistentConfig.appIdFlow.asFlow()) { counts, _ -> counts }.collect { update(it) }
        }
    }

    override fun onDetachedFromWindow() {
        job?.cancel()
        job = null
        super.onDetachedFromWindow()
    }
}

/** Sets [NotificationNewIndicatorView.filterOtherGames]. */
fun NotificationNewIndicatorView.setFilterOtherGames(filter: Boolean) {
    filterOtherGames = filter
    refreshNow()
}

/** Sets [NotificationNewIndicatorView.bargainToPayNotify]. */
fun NotificationNewIndicatorView.setBargainToPayNotify(notify: Boolean) {
    bargainToPayNotify = notify
}
