/*
 * Image view that shows the current game's icon. While attached, it registers a GameIconReceiver
 * with GameConfig and refreshes at once, and it unregisters on detach. In the layout editor it
 * shows a fixed preview drawable instead.
 */
package com.netease.buff.games.view

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import app.game.GameConfig
import resources.DrawableIds

class GameIconView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0): AppCompatImageView(context, attrs, defStyleAttr) {

    /**
     * Lazy, so the receiver is built on first attach and the same instance is unregistered later.
     */
    private val receiver = lazy { GameIconReceiver(this) }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (!isInEditMode) {
            GameConfig.registerReceiver(receiver.value)
            receiver.value.onGameSwitched()
        } else {
            setImageResource(DrawableIds.previewGameIcon)
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        if (!isInEditMode) {
            GameConfig.unregisterReceiver(receiver.value)
        }
    }
}
