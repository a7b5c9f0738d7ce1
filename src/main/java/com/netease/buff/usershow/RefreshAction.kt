/*
 * A no-argument function that reloads the given list fragment when invoked.
 */
package com.netease.buff.usershow

import com.netease.buff.core.activity.list.ListFragment

private class RefreshAction(private val owner: ListFragment) : () -> Unit {

    override fun invoke() {
        owner.reload()
    }
}
