/*
 * Shows a cancelable dialog with one row for the Alipay account and one for Hua Bei only when the
 * user has it; tapping a row passes that account to the listener, and the dialog buttons call the
 * info callbacks instead.
 */
package cardselector

import android.content.Context
import com.netease.buff.R
import com.netease.buff.userCenter.model.PaymentAccount
import com.netease.buff.userCenter.network.response.BankCardsResponse
import recharge.CardSelectorListener
import ui.dialog.DialogBuilderHelper

/**
 * Lets the user pick the account to recharge from: Alipay, and Hua Bei when the user has it.
 * The buttons explain each of the two.
 */
object CardSelector {

    fun show(
        context: Context,
        hint: String,
        listener: CardSelectorListener,
        accounts: BankCardsResponse.Data,
        onAlipayInfo: () -> Unit,
        onHuaBeiInfo: () -> Unit,
    ) {
        // listOfNotNull drops a missing Hua Bei entry, so each row index maps to its account:
        // without Hua Bei, only index 0 exists.
        val choices = listOfNotNull<Pair<PaymentAccount, CharSequence>>(
            accounts.alipayAccount to "${context.getString(R.string.recharge__alipay)}  ${accounts.alipayAccount.displayName}",
            accounts.huaBeiAccount?.let { it to "${context.getString(R.string.recharge__huaBei)}  ${it.displayName}" },
        )
        val builder = DialogBuilderHelper.of(context)
            .setTitle(hint)
            .setItems(choices.map { it.second }.toTypedArray()) { _, which ->
                listener.onCardSelected(choices[which].first)
            }
            .setNeutralButton(R.string.recharge__alipay) { _, _ -> onAlipayInfo() }
        // The Hua Bei info button appears only when its row does.
        if (accounts.huaBeiAccount != null) {
            builder.setNegativeButton(R.string.recharge__huaBei) { _, _ -> onHuaBeiInfo() }
        }
        builder.setCancelable(true).show()
    }
}
