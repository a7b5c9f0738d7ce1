/*
 * Fallback for a destroyed lifecycle owner: if the guide has not completed, runs onDismiss and
 * dismisses the dialog.
 */
package app.jaltavik

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import ui.dialog.DialogBuilderHelper

/**
 * Lifecycle observer that triggers onDismiss when the owner is destroyed before completion.
 */
internal class JaltaVikLifecycleObserver(
    private val completed: kotlin.jvm.internal.Ref.BooleanRef,
    private val onDismiss: kotlin.jvm.functions.Function0<kotlin.Unit>,
    private val dialog: DialogBuilderHelper.Handle
) : DefaultLifecycleObserver {
    override fun onDestroy(owner: LifecycleOwner) {
        // Removed first, so each registration fires at most once.
        owner.lifecycle.removeObserver(this)
        if (!completed.element) {
            onDismiss()
            dialog.dismiss()
        }
    }
}
