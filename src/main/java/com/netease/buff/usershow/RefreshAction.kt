package com.netease.buff.usershow

/**
 * Each call reloads everything on the owner, which it keeps a reference to.
 */
private class RefreshAction(private val owner: IntRanges) : () -> Unit {

    override fun invoke() {
        owner.reloadAll()
    }
}
