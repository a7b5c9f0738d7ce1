package com.netease.buff.testing

import android.view.View
import android.view.ViewGroup
import com.netease.buff.R
import com.netease.buff.entry.MainActivity
import com.netease.buff.widget.view.BuffViewPager
import com.netease.buff.widget.view.TabItemView
import news.NewsFragment

/** The main screen's discovery tab, once shown. */
fun MainActivity.discoveryTab(): NewsFragment? = supportFragmentManager.fragments.filterIsInstance<NewsFragment>().singleOrNull()

/** The title of the channel [main]'s discovery tab shows now, once its pager has slid there; null before. */
fun shownChannel(main: MainActivity): String? =
    main.discoveryTab()?.view?.findViewById<BuffViewPager>(R.id.tabsPager)?.takeIf { it.scrollX == it.currentItem * it.width }?.let { pager ->
        pager.adapter?.takeIf { it.count > 0 }?.getPageTitle(pager.currentItem)?.toString()
    }

/** Starts the app, taps the main screen's discovery tab and, when [title] is given, the channel of that title. */
fun ApiServerRule.openDiscoveryChannel(title: String?): MainActivity {
    val main = startMainFromLauncher()
    main.findViewById<ViewGroup>(R.id.bottomNavigation).getChildAt(1).performClick()
    idleFor(600)
    showChannel(main, title)
    return main
}

/** Taps the channel [title] of [main]'s discovery tab (when given) and waits until it is shown. */
fun ApiServerRule.showChannel(main: MainActivity, title: String?) {
    val root: View = main.window.decorView
    awaitMain {
        if (title != null && shownChannel(main) != title) {
            shownViews(root, TabItemView::class.java).firstOrNull { it.textView.text.toString() == title && onShownPage(it) }?.performClick()
        }
        settlePagers(root)
        shownChannel(main)?.takeIf { title == null || it == title }
    }
}
