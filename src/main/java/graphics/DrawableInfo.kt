package graphics

import android.graphics.drawable.Drawable

/**
 * A drawable handed out by a provider.
 */
class DrawableInfo(val drawable: Drawable)
