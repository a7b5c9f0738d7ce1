/*
 * A no-argument function object that calls FilterHelper.resetAll each time it is invoked.
 */
package com.netease.buff.entry

import com.netease.buff.market.search.filter.FilterHelper

object FilterResetAction : () -> Unit {
    override fun invoke() {
        FilterHelper.resetAll()
    }
}
