package com.netease.buff.topic.ui

import android.view.View

private class PressedStateResetter(private val view: View) : () -> Unit {
    override fun invoke() {
        // Clears only the pressed state and leaves all other view state as it is.
        view.isPressed = false
    }
}
