package app.paging

/**
 * Notify a pager with indefinite lifecycles.
 */
interface PagingLifecycle {
    /**
     * Called when a pager is visible on the screen.
     */
    fun onShow() {}

    /**
     * Called when a pager is invisible on the screen.
     */
    fun onHide() {}

    /**
     * Has no default body, unlike onShow and onHide, so every implementer must handle reload.
     */
    fun onReload2()
}
