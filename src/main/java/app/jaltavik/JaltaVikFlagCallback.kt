package app.jaltavik

import com.netease.buff.core.PersistentConfig

/**
 * Callback that clears the first hint flag of the Steam info choice and invokes the callback.
 */
internal class JaltaVikFlagCallback(
    private val callback: kotlin.jvm.functions.Function0<kotlin.Unit>?
) : kotlin.jvm.functions.Function0<kotlin.Unit> {
    override fun invoke() {
        disableFlagAndInvoke()
    }

    /**
     * The flag is cleared even when callback is null. It is cleared before the callback runs, so
     * the callback sees the new value.
     */
    private fun disableFlagAndInvoke() {
        PersistentConfig.firstHintForSteamChoiceInfo = false
        callback?.invoke()
    }
}
