package com.netease.buff.directPayment

import com.netease.buff.core.BuffActivity
import com.netease.buff.core.network.MessageResult
import com.netease.buff.core.network.ValidatedResult

/** Toasts the message of a failed [result]; a successful one shows nothing. */
fun BuffActivity.showErrorToast(result: ValidatedResult<*>) {
    if (result is MessageResult) {
        toastShort(result.message)
    }
}
