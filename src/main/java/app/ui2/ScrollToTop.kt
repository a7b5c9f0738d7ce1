/*
 * Contract for screens that scroll back to the top and can refresh there.
 */
package app.ui2

interface ScrollToTop {
    fun goTop()
    fun goTopWithRefresh()
    fun isAlreadyAtTop(): Boolean
    fun isGoTopActionReady(): Boolean
    fun refreshAtTop()
}
