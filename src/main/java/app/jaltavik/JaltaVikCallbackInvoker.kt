/*
 * Adapts an optional callback into a non-null Function0; when the wrapped callback is null,
 * invoking it does nothing.
 */
package app.jaltavik

/**
 * Simple callback invoker wrapper.
 */
internal class JaltaVikCallbackInvoker(
    private val callback: kotlin.jvm.functions.Function0<kotlin.Unit>?
) : kotlin.jvm.functions.Function0<kotlin.Unit> {
    override fun invoke() {
        invokeCallback()
    }

    private fun invokeCallback() {
        callback?.invoke()
    }
}
