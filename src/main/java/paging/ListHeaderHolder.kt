package paging

import app.paging.PagingLifecycle

/** The view holder of a list's header row: the list draws it again ([bindHeader]) on each load. */
interface ListHeaderHolder : PagingLifecycle {

    /** Draws the header from the screen's current state. */
    fun bindHeader()

    override fun onReload2() = bindHeader()
}
