/*
 * Finishes the guide: marks the shared completed flag, dismisses the dialog, runs onComplete, then
 * unregisters the lifecycle observer if both it and the lifecycle are given.
 */
package app.jaltavik

import androidx.lifecycle.Lifecycle
import ui.dialog.DialogBuilderHelper

/**
 * Action to complete the guide, cleanup, and remove the observer.
 */
internal class JaltaVikCompleteAction(
    private val completed: kotlin.jvm.internal.Ref.BooleanRef,
    private val dialog: DialogBuilderHelper.Handle,
    private val onComplete: kotlin.jvm.functions.Function0<kotlin.Unit>,
    private val observer: JaltaVikLifecycleObserver?,
    private val lifecycle: Lifecycle?
) : kotlin.jvm.functions.Function0<kotlin.Unit> {
    override fun invoke() {
        completeAndRemoveObserver()
    }

    private fun completeAndRemoveObserver() {
        // Set first so that JaltaVikLifecycleObserver, which shares this BooleanRef, skips
        // onDismiss on a later destroy.
        completed.element = true
        dialog.dismiss()
        onComplete.invoke()
        observer?.let { localObserver ->
            lifecycle?.removeObserver(localObserver)
        }
    }
}
