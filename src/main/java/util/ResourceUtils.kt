package util

import android.content.Context
import android.content.res.Resources
import android.graphics.drawable.Drawable
import android.util.TypedValue
import android.view.View
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import extensions.resolveColorValue

/** The text of a string resource. */
fun Context.getString(id: Int): String = this.getString(id)

/** The text of a string resource. */
fun View.getString(id: Int): String = context.getString(id)

/** The text of a string resource. */
fun Fragment.getString(id: Int): String = requireContext().getString(id)

/** The text of a string resource. */
fun RecyclerView.ViewHolder.getString(id: Int): String = itemView.context.getString(id)
/** The colour of a colour resource. */
fun Context.getColor(id: Int): Int = this.let { ContextCompat.getColor(it, id) }

/** The colour of a colour resource. */
fun View.getColor(id: Int): Int = context.let { ContextCompat.getColor(it, id) }

/** The colour of a colour resource. */
fun Fragment.getColor(id: Int): Int = requireContext().let { ContextCompat.getColor(it, id) }

/** The colour of a colour resource. */
fun RecyclerView.ViewHolder.getColor(id: Int): Int = itemView.context.let { ContextCompat.getColor(it, id) }
/** The colour of a colour resource. */
fun Context.colorOf(@androidx.annotation.AnyRes id: Int): Int = this.let { ContextCompat.getColor(it, id) }

/** The colour of a colour resource. */
fun View.colorOf(@androidx.annotation.AnyRes id: Int): Int = context.let { ContextCompat.getColor(it, id) }

/** The colour of a colour resource. */
fun Fragment.colorOf(@androidx.annotation.AnyRes id: Int): Int = requireContext().let { ContextCompat.getColor(it, id) }

/** The colour of a colour resource. */
fun RecyclerView.ViewHolder.colorOf(@androidx.annotation.AnyRes id: Int): Int = itemView.context.let { ContextCompat.getColor(it, id) }

/** The colour of a colour resource. */
fun Resources.colorOf(@androidx.annotation.AnyRes id: Int): Int = ResourcesCompat.getColor(this, id, null)
/** The drawable of a drawable resource. */
fun Context.getDrawable(id: Int): Drawable = this.let { ContextCompat.getDrawable(it, id)!! }

/** The drawable of a drawable resource. */
fun View.getDrawable(id: Int): Drawable = context.let { ContextCompat.getDrawable(it, id)!! }

/** The drawable of a drawable resource. */
fun Fragment.getDrawable(id: Int): Drawable = requireContext().let { ContextCompat.getDrawable(it, id)!! }

/** The drawable of a drawable resource. */
fun RecyclerView.ViewHolder.getDrawable(id: Int): Drawable = itemView.context.let { ContextCompat.getDrawable(it, id)!! }
/** The drawable of a drawable resource. */
fun Context.drawableOf(@androidx.annotation.AnyRes id: Int): Drawable = this.let { ContextCompat.getDrawable(it, id)!! }

/** The drawable of a drawable resource. */
fun View.drawableOf(@androidx.annotation.AnyRes id: Int): Drawable = context.let { ContextCompat.getDrawable(it, id)!! }

/** The drawable of a drawable resource. */
fun Fragment.drawableOf(@androidx.annotation.AnyRes id: Int): Drawable = requireContext().let { ContextCompat.getDrawable(it, id)!! }

/** The drawable of a drawable resource. */
fun RecyclerView.ViewHolder.drawableOf(@androidx.annotation.AnyRes id: Int): Drawable = itemView.context.let { ContextCompat.getDrawable(it, id)!! }

/** The drawable of a drawable resource. */
fun Resources.drawableOf(@androidx.annotation.AnyRes id: Int): Drawable = ResourcesCompat.getDrawable(this, id, null)!!
/** A dimension resource in whole pixels. */
fun Context.dimenPx(@androidx.annotation.AnyRes id: Int): Int = this.resources.getDimensionPixelSize(id)

/** A dimension resource in whole pixels. */
fun View.dimenPx(@androidx.annotation.AnyRes id: Int): Int = context.resources.getDimensionPixelSize(id)

/** A dimension resource in whole pixels. */
fun Fragment.dimenPx(@androidx.annotation.AnyRes id: Int): Int = requireContext().resources.getDimensionPixelSize(id)

/** A dimension resource in whole pixels. */
fun RecyclerView.ViewHolder.dimenPx(@androidx.annotation.AnyRes id: Int): Int = itemView.context.resources.getDimensionPixelSize(id)

/** A dimension resource in whole pixels. */
fun Resources.dimenPx(@androidx.annotation.AnyRes id: Int): Int = getDimensionPixelSize(id)

/** [dp] density-independent pixels in whole pixels. */
fun Resources.dpToPx(dp: Int): Int = (dp * displayMetrics.density + 0.5f).toInt()

/** [dp] density-independent pixels in whole pixels. */
fun Resources.dpToPx(dp: Float): Int = (dp * displayMetrics.density + 0.5f).toInt()

/** [dp] density-independent pixels in whole pixels. */
fun Context.dpToPx(dp: Int): Int = resources.dpToPx(dp)

/** [dp] density-independent pixels in whole pixels. */
fun View.dpToPx(dp: Int): Int = resources.dpToPx(dp)

/** The colour of a colour resource. */
fun Context.getColorInt(id: Int): Int = this.let { ContextCompat.getColor(it, id) }

/** The colour of a colour resource. */
fun View.getColorInt(id: Int): Int = context.let { ContextCompat.getColor(it, id) }

/** The colour of a colour resource. */
fun androidx.fragment.app.Fragment.getColorInt(id: Int): Int = requireContext().let { ContextCompat.getColor(it, id) }

/** The colour of a colour resource. */
fun androidx.recyclerview.widget.RecyclerView.ViewHolder.getColorInt(id: Int): Int = itemView.context.let { ContextCompat.getColor(it, id) }

/** The colour of a colour resource. */
fun android.content.res.Resources.getColorInt(id: Int): Int = ResourcesCompat.getColor(this, id, null)

/** [dp] density-independent pixels in whole pixels. */
fun Resources.dp2px(dp: Int): Int = dpToPx(dp)

/** [dp] density-independent pixels in pixels, unrounded. */
fun Resources.dpToPxF(dp: Float): Float = dp * displayMetrics.density

/** [dp] density-independent pixels in pixels, unrounded. */
fun Resources.dp2pxF(dp: Float): Float = dpToPxF(dp)

/** [dp] density-independent pixels in whole pixels. */
@JvmName("dpToPxOf")
fun dpToPx(res: Resources, dp: Int): Int = res.dpToPx(dp)

/** The string resource formatted with [args]. */
fun View.getString(id: Int, vararg args: Any?): String = context.getString(id, *args)

/** The string resource formatted with [args]. */
fun RecyclerView.ViewHolder.getString(id: Int, vararg args: Any?): String = itemView.context.getString(id, *args)

/** The drawable of a drawable resource, from [view]'s context. */
@JvmName("getDrawableOf")
fun getDrawable(view: View, id: Int): Drawable = ContextCompat.getDrawable(view.context, id)!!

/** The colour of a colour resource, from [view]'s context. */
@JvmName("getColorOf")
fun getColor(view: View, id: Int): Int = ContextCompat.getColor(view.context, id)

/** The drawable with its bounds set to its own size when it had none, ready to draw; null stays null. */
fun Drawable?.prepared(): Drawable? = this?.apply {
    if (bounds.isEmpty) setBounds(0, 0, intrinsicWidth, intrinsicHeight)
}
