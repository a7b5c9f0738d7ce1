/*
 * Forwards a click on a wallet log row to the fragment, passing that holder's log entry and its
 * root view.
 */
package com.netease.buff.wallet_log.ui

import android.view.View
import listener.ClickListener

class WalletLogItemClickListener(private val fragment: WalletLogFragment, private val holder: WalletLogFragment.WalletLogViewHolder) : ClickListener() {
    override fun onViewClick(v: View) {
        fragment.onWalletLogClicked(holder.walletLog, holder.binding.root)
    }
}
