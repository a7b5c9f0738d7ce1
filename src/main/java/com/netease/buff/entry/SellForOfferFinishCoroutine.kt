package com.netease.buff.entry

import progress.ProgressDialog

import kotlin.jvm.internal.Ref

class SellForOfferFinishCoroutine(val finished: Ref.BooleanRef, val progress: ProgressDialog) {
    suspend operator fun invoke() {
        // The progress dialog is dismissed only while the finished flag is still false.
        if (!finished.element) {
            progress.dismiss()
        }
    }
}
