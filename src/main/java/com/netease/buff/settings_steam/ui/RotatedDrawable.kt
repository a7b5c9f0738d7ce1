/*
 * Wraps a drawable so that it draws turned 90 degrees about the centre of a size-by-size square,
 * and reports that square as its intrinsic size.
 */
package com.netease.buff.settings_steam.ui

import android.graphics.Canvas
import android.graphics.drawable.Drawable
import drawable.WrappedDrawable

private class RotatedDrawable(private val size: Int, drawable: Drawable) : WrappedDrawable(drawable) {

    override fun draw(canvas: Canvas) {
        val save = canvas.save()
        canvas.rotate(90f, size / 2f, size / 2f)
        try {
            super.draw(canvas)
        } finally {
            canvas.restoreToCount(save)
        }
    }

    override fun getIntrinsicWidth(): Int {
        return size
    }

    override fun getIntrinsicHeight(): Int {
        return size
    }
}
