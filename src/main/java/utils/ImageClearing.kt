package utils

import android.graphics.drawable.Drawable
import android.widget.ImageView
import extensions.loadImage

/** Empties the view, cancelling any image load in flight. */
fun ImageView.clearImage() = loadImage(null as Drawable?)
