package news

import android.content.Context

/**
 * Carries what users do with the items of a discovery list (articles, snippets, topic posts) from
 * the item holders to the list that shows them, which tracks them. Holders name their list by page
 * name and their position in it; only observers registered for the same screen ([Observer.context])
 * hear of it.
 */
object ArticleNavigator {

    /** What the user did with an item; [value] is the name the statistics use. */
    enum class ClickSource(val value: String) {
        TAP("tap"),
        SHARE("share"),
        COMMENT("comment"),
        GOODS("goods"),
        SELL_ORDER("sell_order")
    }

    /** A list that hears of the actions on its items. */
    abstract class Observer(val context: Context) {

        /** The user did [userAction] with the item at [dataPosition] of page [pageName]. */
        abstract fun onUserAction(pageName: String, dataPosition: Int, userAction: ClickSource)

        /** The item at [dataPosition] of page [pageName] was opened, so it counts as seen. */
        abstract fun onExposeRequest(pageName: String, dataPosition: Int)
    }

    private val observers = mutableListOf<Observer>()

    fun register(observer: Observer) {
        if (observer !in observers) {
            observers.add(observer)
        }
    }

    fun unregister(observer: Observer) {
        observers.remove(observer)
    }

    /** Tells the lists of [context] that the user did [action] with an item. */
    fun logAction(context: Context, pageName: String, position: Int, action: ClickSource) {
        observers.filter { it.context == context }.forEach { it.onUserAction(pageName, position, action) }
    }

    fun reportAction(context: Context, pageName: String, position: Int, action: ClickSource) =
        logAction(context, pageName, position, action)

    /** Tells the lists of [context] that an item was opened. */
    fun logClick(context: Context, pageName: String, position: Int) {
        observers.filter { it.context == context }.forEach { it.onExposeRequest(pageName, position) }
    }

    fun reportClick(context: Context, pageName: String, position: Int) = logClick(context, pageName, position)

    fun markClicked(context: Context, pageName: String, position: Int) = logClick(context, pageName, position)
}
