/*
 * Dismisses the loading dialog only if the shared finished flag is still false when invoked.
 */
package com.netease.buff.entry

import app.tradeview.LoadingDialog

import kotlin.jvm.internal.Ref

class SellForOfferFinishCoroutine(val finished: Ref.BooleanRef, val progress: LoadingDialog) {
    suspend operator fun invoke() {
        if (!finished.element) {
            progress.dismiss()
        }
    }
}
