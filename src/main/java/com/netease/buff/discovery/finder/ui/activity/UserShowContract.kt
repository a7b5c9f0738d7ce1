package com.netease.buff.discovery.finder.ui.activity

/** What the discovery feed's user-show banner asks its host to do. */
interface UserShowContract {

    /** The author of a shown user show was tapped. */
    fun onUserClick(userId: String)
}
