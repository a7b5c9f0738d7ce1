package resources

import com.netease.buff.R

/**
 * Strings under the names the code reads them by, joined to the one app `R`.
 */
object SigningStrings {
    const val alipayAccountEmpty = R.string.alipay_account_empty
    const val cancel = R.string.cancel
    const val cancelText = R.string.cancel_text
    const val changeAccountConfirm = R.string.change_account_confirm
    const val confirm = R.string.confirm
    const val confirmText = R.string.confirm_text
    const val mobileInvalid = R.string.mobile_invalid
    const val noBrowserToast = R.string.no_browser_toast
    const val title = R.string.title
    const val unbindSuccess = R.string.unbind_success
}
