/*
 * Supplies view model creation extras, preferring those from the optional producer and falling
 * back to the owner's defaults when there is no producer or it returns null.
 */
package com.netease.buff.userCenter.pay

import androidx.activity.ComponentActivity
import androidx.lifecycle.viewmodel.CreationExtras

internal class ViewModelCreationExtrasGetter(private val extrasProducer: (() -> CreationExtras?)?, private val owner: ComponentActivity) : () -> CreationExtras {

    override fun invoke(): CreationExtras {
        val producer = extrasProducer
        if (producer != null) {
            val extras = producer()
            if (extras != null) return extras
        }
        return owner.defaultViewModelCreationExtras
    }
}
