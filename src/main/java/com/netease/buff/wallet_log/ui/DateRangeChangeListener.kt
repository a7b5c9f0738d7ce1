/*
 * Reloads the given fragment whenever the date range changes, ignoring both bounds.
 */
package com.netease.buff.wallet_log.ui

class DateRangeChangeListener(private val fragment: WalletLogFragment): ((Long?, Long?) -> Unit) {

    override fun invoke(from: Long?, to: Long?) {
        fragment.reload()
    }
}
