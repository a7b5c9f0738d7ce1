package tab

/**
 * A page of the main screen's tabs that wants to know whether its tab is the one shown.
 */
interface TabPageListener {

    /** [on] is true when this page's tab was selected, false when another one was. */
    fun onTabPageOn(on: Boolean)
}
