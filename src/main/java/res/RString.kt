package res

import com.netease.buff.R

/**
 * Strings under the names the code reads them by, joined to the one app `R`.
 */
object RString {
    const val walletLog_alipay_zft = R.string.wallet_log_alipay_zft
    const val walletLog_balanceAlipay = R.string.wallet_log_balance_alipay
    const val walletLog_epay = R.string.wallet_log_epay
    const val walletLog_title = R.string.wallet_log_title
}
