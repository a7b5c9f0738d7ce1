package com.netease.buff.settings_steam.ui

import android.animation.TimeInterpolator
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.sin

internal class AlphaPulseInterpolator(private val cycles: Int) : TimeInterpolator {

    // |sin| over the animation gives `cycles` pulses from 0 up to 1 and back
    override fun getInterpolation(input: Float): Float {
        // With cycles = 3, input 1/6 gives 1 and input 1/3 gives 0.
        return abs(sin(input.toDouble() * cycles * PI).toFloat())
    }
}
