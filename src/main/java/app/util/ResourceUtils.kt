package app.util

import android.content.Context
import android.content.res.Resources
import android.view.View
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView

/** A dimension resource in whole pixels. */
fun Context.getDimen(id: Int): Int = this.resources.getDimensionPixelSize(id)

/** A dimension resource in whole pixels. */
fun View.getDimen(id: Int): Int = context.resources.getDimensionPixelSize(id)

/** A dimension resource in whole pixels. */
fun androidx.fragment.app.Fragment.getDimen(id: Int): Int = requireContext().resources.getDimensionPixelSize(id)

/** A dimension resource in whole pixels. */
fun androidx.recyclerview.widget.RecyclerView.ViewHolder.getDimen(id: Int): Int = itemView.context.resources.getDimensionPixelSize(id)

/** A dimension resource in whole pixels. */
fun android.content.res.Resources.getDimen(id: Int): Int = getDimensionPixelSize(id)

/** A dimension resource of the view's context, in whole pixels. */
@JvmName("getDimenOfView")
fun getDimen(view: View, id: Int): Int = view.resources.getDimensionPixelSize(id)

/** [dp] density-independent pixels in pixels, unrounded. */
fun Resources.dpToPxFloat(dp: Float): Float = dp * displayMetrics.density

/** [dp] density-independent pixels in whole pixels. */
fun Resources.dpToPxInt(dp: Int): Int = (dp * displayMetrics.density + 0.5f).toInt()

/** [dp] density-independent pixels in whole pixels. */
fun Resources.dpToPxInt(dp: Float): Int = (dp * displayMetrics.density + 0.5f).toInt()
