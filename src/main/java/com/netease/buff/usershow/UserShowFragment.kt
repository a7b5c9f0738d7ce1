package com.netease.buff.usershow

/**
 * A parent fragment that holds user-show lists as children: it owns the search text they list
 * with and the toolbar above them.
 */
interface UserShowFragment {

    /** What the user searched for, or null. */
    val searchText: String?

    /** Places the toolbar again once a child's search bar has been laid out. */
    fun updateToolbarMargin()
}
