package com.netease.buff.tradeUpContract.ui.detail

import android.app.Activity
import androidx.appcompat.app.AlertDialog
import com.netease.buff.R

/**
 * How trade-up contracts work. [isSimpleMode] keeps only the short rule; the full help adds how
 * a contract is edited and published.
 */
class ContractIntroDialog(private val activity: Activity, private val isSimpleMode: Boolean) {

    fun show(): AlertDialog = AlertDialog.Builder(activity)
        .setTitle(R.string.contract_intro_title)
        .setMessage(if (isSimpleMode) R.string.contract_intro_message_simple else R.string.contract_intro_message)
        .setPositiveButton(R.string.ok, null)
        .show()
}
