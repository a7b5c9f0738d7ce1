/*
 * Wraps a nullable no-argument callback as a non-null function; invoking it runs the callback if
 * present, otherwise nothing.
 */
package app.jaltavik

/**
 * Action to invoke the optional callback.
 */
internal class JaltaVikCallbackAction(
    private val callback: kotlin.jvm.functions.Function0<kotlin.Unit>?
) : kotlin.jvm.functions.Function0<kotlin.Unit> {
    override fun invoke() {
        invokeCallback()
    }

    private fun invokeCallback() {
        callback?.invoke()
    }
}
