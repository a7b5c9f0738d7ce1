package com.netease.buff.testing

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.netease.buff.market.view.goodsList.AssetView
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The shown text view under [root] whose text is [text], or null. */
fun findText(root: View, text: String): TextView? = when {
    root.visibility != View.VISIBLE -> null
    root is TextView && root.text?.toString() == text -> root
    root is ViewGroup -> (0 until root.childCount).firstNotNullOfOrNull { findText(root.getChildAt(it), text) }
    else -> null
}

fun findText(activity: Activity, text: String): TextView? = findText(activity.window.decorView, text)

/** Waits (idling the main looper, where the answers arrive) until [activity] shows [text]. */
fun ApiServerRule.awaitText(activity: Activity, text: String): TextView = try {
    awaitMain {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        findText(activity, text)
    }
} catch (e: AssertionError) {
    throw AssertionError("\"$text\" not shown; the screen shows: ${shownTexts(activity.window.decorView)}\n${viewTree(activity.window.decorView)}", e)
}

/** [root]'s views as a tree: class, size and visibility, for failure messages. */
private fun viewTree(root: View, depth: Int = 0): String {
    val self = "  ".repeat(depth) + root.javaClass.simpleName + " ${root.width}x${root.height} v=${root.visibility}" +
        ((root as? TextView)?.text?.let { " '$it'" } ?: "")
    return if (root is ViewGroup) (listOf(self) + (0 until root.childCount).map { viewTree(root.getChildAt(it), depth + 1) }).joinToString("\n")
    else self
}

/** The texts of the shown text views under [root]. */
fun shownTexts(root: View): List<String> = when {
    root.visibility != View.VISIBLE -> emptyList()
    root is TextView -> listOfNotNull(root.text?.toString()?.takeIf { it.isNotBlank() })
    root is ViewGroup -> (0 until root.childCount).flatMap { shownTexts(root.getChildAt(it)) }
    else -> emptyList()
}

/** The row of a list that holds [view]: its ancestor whose parent is the RecyclerView. */
fun rowOf(view: View): View {
    var row = view
    while (row.parent !is RecyclerView) row = row.parent as View
    return row
}

/** Whether this view shows on the screen with a width and a height, as a finger can touch it. */
fun View.isShownWithSize(): Boolean = isShown && width > 0 && height > 0

/** The view that a touch on [view] reaches: [view] itself or its nearest clickable ancestor. */
fun clickable(view: View): View {
    var v = view
    while (!v.isClickable && v.parent is View) v = v.parent as View
    return v
}

/** Idles the main looper for [millis] of simulated time. */
fun idleFor(millis: Long = 100) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

/** A plain screen of the app to start others from, as the screens that open them do. */
fun hostScreen(): com.netease.buff.core.BuffActivity =
    org.robolectric.Robolectric.buildActivity(com.netease.buff.core.BuffActivity::class.java).setup().get()

/** A plain fragment shown in [hostScreen], for the routers that start screens from a fragment. */
fun hostFragment(): androidx.fragment.app.Fragment {
    val fragment = androidx.fragment.app.Fragment()
    hostScreen().supportFragmentManager.beginTransaction().add(fragment, "host").commitNow()
    return fragment
}

/** Starts the launcher and follows the splash to the main screen, as the app starts. */
fun ApiServerRule.startMainFromLauncher(): com.netease.buff.entry.MainActivity {
    val app = org.robolectric.RuntimeEnvironment.getApplication()
    val launcher = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
    val splash = org.robolectric.Robolectric.buildActivity(com.netease.buff.entry.SplashActivity::class.java, launcher).setup().get()
    val next = awaitMain { idleFor(200); shadowOf(splash).nextStartedActivity }
    org.junit.Assert.assertEquals(com.netease.buff.entry.MainActivity::class.java.name, next.component!!.className)
    return org.robolectric.Robolectric.buildActivity(com.netease.buff.entry.MainActivity::class.java, next).setup().get()
}

/** The shown views of [type] under [view]. */
fun <T : View> shownViews(view: View, type: Class<T>): List<T> = when {
    view.visibility != View.VISIBLE -> emptyList()
    type.isInstance(view) -> listOf(type.cast(view)!!)
    view is ViewGroup -> (0 until view.childCount).flatMap { shownViews(view.getChildAt(it), type) }
    else -> emptyList()
}

/** The item cards under [root] on the shown page of every pager above them. */
fun shownCards(root: View): List<AssetView> = shownViews(root, AssetView::class.java).filter { onShownPage(it) }

/** Taps the mode icon of the shown page's search bar until it reads the fold mode (or [mode]), as a user picks the card mode. */
fun ApiServerRule.pickFoldMode(root: View, mode: Int = com.netease.buff.R.string.shelf_fold_mode_fold) {
    val icon = awaitMain { idleFor(100); shownViews(root, com.netease.buff.market.search.searchView.SearchView::class.java).firstOrNull { onShownPage(it) }?.getSecondaryIcon()?.takeIf { it.isShown } }
    val fold = icon.context.getString(mode)
    repeat(3) { if (icon.text != fold) icon.performClick() }
    check(icon.text == fold) { "the mode icon reads ${icon.text}" }
}

/** Runs the pagers' scroll frames (those nested in a pager's pages too), as drawing does, so a page slide finishes. */
fun settlePagers(root: View) = repeat(20) {
    idleFor(50)
    pagersUnder(root).forEach { it.computeScroll() }
}

private fun pagersUnder(view: View): List<ViewPager> = shownViews(view, ViewPager::class.java).flatMap { pager ->
    listOf(pager) + (0 until pager.childCount).flatMap { pagersUnder(pager.getChildAt(it)) }
}

/** Whether [view] sits on the shown page of every pager above it (a pager lays its neighbouring pages out beside it). */
fun onShownPage(view: View): Boolean {
    var child = view
    var parent = view.parent
    while (parent is View) {
        if (parent is ViewPager && child.left != parent.scrollX) return false
        child = parent
        parent = parent.parent
    }
    return true
}

/** Taps the item [id] of the pop-up menu shown last (a menu's list sits in its pop-up window). */
fun tapMenuItem(id: Int) {
    val popup = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow
    val list = listViewIn(popup.contentView)!!
    val position = (0 until list.adapter.count).first { (list.adapter.getItem(it) as android.view.MenuItem).itemId == id }
    list.performItemClick(null, position, list.adapter.getItemId(position))
    idleFor(100)
}

private fun listViewIn(view: View): ListView? = when (view) {
    is ListView -> view
    is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { listViewIn(view.getChildAt(it)) }
    else -> null
}

/** Runs [block] and gives its result, failing if the main thread throws meanwhile: such a throw is otherwise only printed. */
fun <T> failOnMainThreadThrows(block: () -> T): T {
    val thread = Thread.currentThread()
    val printing = thread.uncaughtExceptionHandler
    val thrown = mutableListOf<Throwable>()
    thread.uncaughtExceptionHandler = Thread.UncaughtExceptionHandler { _, e -> thrown += e }
    val result = try {
        block()
    } finally {
        thread.uncaughtExceptionHandler = printing
    }
    thrown.firstOrNull()?.let { throw AssertionError("the main thread threw", it) }
    return result
}

/** Picks the game [name] in the game switcher of [activity]'s shown toolbar. */
fun switchGame(activity: Activity, name: String) {
    idleFor(600)
    shownViews(activity.window.decorView, ImageView::class.java).first { it.id == com.netease.buff.R.id.gameIcon && it.isShown }.performClick()
    val list = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView
    // The pop-up's list lays its rows out as a window's drawing does.
    list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST))
    list.layout(0, 0, list.measuredWidth, list.measuredHeight)
    idleFor(600)
    rowOf(findText(list, name)!!).performClick()
}
