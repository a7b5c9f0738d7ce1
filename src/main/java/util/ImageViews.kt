package util

import android.graphics.drawable.Drawable
import android.widget.ImageView
import extensions.loadImage

/** Shows the picture at [url]; a null or blank one clears the view. */
fun ImageView.setImage(url: String?) = loadImage(url)

/** Shows the picture at [url], [placeholder] until it arrives, cropped to the view when [shouldCenterCrop]. */
fun ImageView.setImage(url: String?, placeholder: Drawable?, crossFade: Boolean, shouldCenterCrop: Boolean = false) =
    loadImage(url, crossFade = crossFade, placeholder = placeholder, centerCrop = shouldCenterCrop)
