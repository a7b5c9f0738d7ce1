/*
 * A one-shot pre-draw hook: on the first pre-draw pass it unregisters itself, starts a pulsing
 * fade on the binding's fade view, and returns proceed to let that frame draw or cancel it.
 */
package com.netease.buff.settings_steam.ui

import android.view.View
import android.view.ViewTreeObserver
import com.netease.buff.databinding.ActivitySteamSettingsBinding

private class FadeInOnPreDrawListener(private val view: View, private val observer: ViewTreeObserver, private val otherView: View, private val proceed: Boolean, private val binding: ActivitySteamSettingsBinding) : ViewTreeObserver.OnPreDrawListener {

    override fun onPreDraw(): Boolean {
        view.viewTreeObserver
        // the captured observer may have died; then detach through the live one
        if (observer.isAlive) {
            observer.removeOnPreDrawListener(this)
        } else {
            otherView.viewTreeObserver.removeOnPreDrawListener(this)
        }
        binding.fadeView.alpha = 0f
        // Starting from 0 and pulsing three times over 1000 ms, the alpha peaks at 0.33 at t =
        // 1/6, 1/2 and 5/6, and ends back at 0.
        binding.fadeView.animate().setListener(null).setDuration(1000).alpha(0.33f).setInterpolator(AlphaPulseInterpolator(3)).start()
        return proceed
    }
}
