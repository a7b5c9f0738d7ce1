package com.netease.buff.testing

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import com.netease.buff.R
import com.netease.buff.market.view.goodsList.AssetView
import org.robolectric.Shadows.shadowOf

/**
 * Starts the app, opens the main screen's inventory tab, selects the item cards named [names] (a
 * name twice for two cards of it) and taps the selection bar's [button] once it shows: the screen that starts.
 */
fun ApiServerRule.startFromInventory(names: List<String>, button: Int): Intent {
    val main = startMainFromLauncher()
    main.findViewById<ViewGroup>(R.id.bottomNavigation).getChildAt(2).performClick()
    val cards = awaitMain { idleFor(100); shownCards(main.window.decorView).takeIf { shown -> names.groupingBy { it }.eachCount().all { (name, count) -> shown.count { it.nameText == name } >= count } } }
    val left = names.toMutableList()
    for (card in cards) {
        if (!left.remove(card.nameText)) continue
        // Taps closer than half a second to the last are dropped; the clock starts near zero here.
        idleFor(600)
        card.iconView.performClick()
    }
    idleFor(600)
    awaitMain { idleFor(100); main.findViewById<View>(button).takeIf { it.isShown } }.performClick()
    return awaitMain { idleFor(100); shadowOf(main).nextStartedActivity }
}

/** Waits for [count] cards on [main]'s shown page and taps each, as a user selects them; gives the cards. */
fun ApiServerRule.selectShownCards(main: Activity, count: Int): List<AssetView> {
    val cards = awaitMain { idleFor(100); shownCards(main.window.decorView).takeIf { it.size == count } }
    for (card in cards) {
        // Taps closer than half a second to the last are dropped; the clock starts near zero here.
        idleFor(600)
        card.iconView.performClick()
    }
    idleFor(600)
    return cards
}
