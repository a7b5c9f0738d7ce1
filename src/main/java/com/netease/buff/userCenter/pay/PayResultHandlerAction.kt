/*
 * Handles a payment result read from shared refs when invoked, so values written after
 * construction count. With no entry, the message, if any, is shown as a long toast; with an entry,
 * it is launched and the activity finished unless blockJump is set.
 */
package com.netease.buff.userCenter.pay

import com.netease.buff.core.model.jumper.Entry
import com.netease.ps.sly.candy.view.ProgressButton
import kotlin.jvm.internal.Ref

internal class PayResultHandlerAction(
    private val entryRef: Ref.ObjectRef<Entry?>,
    private val messageRef: Ref.ObjectRef<String?>,
    private val activity: PayActivity,
    private val button: ProgressButton
) : () -> Unit {

    override fun invoke() {
        val entry = entryRef.element
        if (entry == null) {
            val message = messageRef.element
            if (message != null) {
                activity.toastLong(message)
            }
            return
        }
        if (activity.blockJump) return
        entry.launch(activity)
        activity.finish()
    }
}
