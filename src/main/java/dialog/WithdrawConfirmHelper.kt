package dialog

import android.content.Context
import com.netease.buff.R
import com.netease.buff.recharge_withdraw.AccountPickerCallback
import com.netease.buff.userCenter.model.AlipayAccountInfo
import com.netease.buff.userCenter.model.BankCard
import com.netease.buff.userCenter.model.PaymentAccount
import ui.dialog.DialogBuilderHelper

/**
 * Lets the user pick the account a withdrawal goes to: one of the bound bank cards, or the Alipay
 * account when one is bound. The pick goes to [AccountPickerCallback.onAccountSelected].
 */
object WithdrawConfirmHelper {

    fun show(
        context: Context,
        title: String,
        callback: AccountPickerCallback,
        bankCards: List<BankCard>,
        alipayAccount: AlipayAccountInfo?
    ) {
        val choices = bankCards.map<BankCard, Pair<PaymentAccount, CharSequence>> {
            it to context.getString(R.string.card_account_format, it.bankName, it.numberWithoutAsterisks)
        } + listOfNotNull(
            alipayAccount?.takeIf { it.displayName.isNotBlank() }?.let {
                it to "${context.getString(R.string.recharge__alipay)}  ${it.displayName}"
            }
        )
        DialogBuilderHelper.of(context)
            .setTitle(title)
            .setItems(choices.map { it.second }.toTypedArray()) { _, which ->
                callback.onAccountSelected(choices[which].first)
            }
            .setCancelable(true)
            .show()
    }
}
