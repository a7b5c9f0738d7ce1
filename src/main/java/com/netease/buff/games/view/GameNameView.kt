/*
 * Text view that shows the current game's name. While attached, it registers a GameNameReceiver
 * with GameConfig and fills the text at once on attach. In the layout editor it shows fixed
 * preview text instead.
 */
package com.netease.buff.games.view

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import app.game.GameConfig

class GameNameView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0): AppCompatTextView(context, attrs, defStyleAttr) {

    /**
     * Lazy, so one receiver instance is shared by register and unregister.
     */
    private val receiver = lazy { GameNameReceiver(this) }

    @SuppressLint("SetTextI18n")
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (!isInEditMode) {
            GameConfig.registerReceiver(receiver.value)
            receiver.value.onGameSwitched()
        } else {
            text = "CS:GO"
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        if (!isInEditMode) {
            GameConfig.unregisterReceiver(receiver.value)
        }
    }
}
