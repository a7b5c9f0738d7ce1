package extensions

import android.content.Context
import android.content.res.Resources
import android.graphics.drawable.Drawable
import android.util.TypedValue
import android.view.View
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView


/** The colour of a colour resource, or of a colour theme attribute, in the context's theme. */
fun Context.resolveColorValue(id: Int): Int {
    if (resources.getResourceTypeName(id) == "attr") {
        val value = TypedValue()
        theme.resolveAttribute(id, value, true)
        return if (value.resourceId != 0) ContextCompat.getColor(this, value.resourceId) else value.data
    }
    return ContextCompat.getColor(this, id)
}

/** The colour of a colour resource. */
fun Context.getColorCompat(@androidx.annotation.AnyRes id: Int): Int = this.let { ContextCompat.getColor(it, id) }

/** The colour of a colour resource. */
fun View.getColorCompat(@androidx.annotation.AnyRes id: Int): Int = context.let { ContextCompat.getColor(it, id) }

/** The colour of a colour resource. */
fun Fragment.getColorCompat(@androidx.annotation.AnyRes id: Int): Int = requireContext().let { ContextCompat.getColor(it, id) }

/** The colour of a colour resource. */
fun RecyclerView.ViewHolder.getColorCompat(@androidx.annotation.AnyRes id: Int): Int = itemView.context.let { ContextCompat.getColor(it, id) }

/** The colour of a colour resource. */
fun Resources.getColorCompat(@androidx.annotation.AnyRes id: Int): Int = ResourcesCompat.getColor(this, id, null)
/** The colour of a colour resource. */
fun Context.color(@androidx.annotation.AnyRes id: Int): Int = this.let { ContextCompat.getColor(it, id) }

/** The colour of a colour resource. */
fun View.color(@androidx.annotation.AnyRes id: Int): Int = context.let { ContextCompat.getColor(it, id) }

/** The colour of a colour resource. */
fun Fragment.color(@androidx.annotation.AnyRes id: Int): Int = requireContext().let { ContextCompat.getColor(it, id) }

/** The colour of a colour resource. */
fun RecyclerView.ViewHolder.color(@androidx.annotation.AnyRes id: Int): Int = itemView.context.let { ContextCompat.getColor(it, id) }

/** The colour of a colour resource. */
fun Resources.color(@androidx.annotation.AnyRes id: Int): Int = ResourcesCompat.getColor(this, id, null)
/** The colour of a colour resource. */
fun Context.colorCompat(@androidx.annotation.AnyRes id: Int): Int = this.let { ContextCompat.getColor(it, id) }

/** The colour of a colour resource. */
fun View.colorCompat(@androidx.annotation.AnyRes id: Int): Int = context.let { ContextCompat.getColor(it, id) }

/** The colour of a colour resource. */
fun Fragment.colorCompat(@androidx.annotation.AnyRes id: Int): Int = requireContext().let { ContextCompat.getColor(it, id) }

/** The colour of a colour resource. */
fun RecyclerView.ViewHolder.colorCompat(@androidx.annotation.AnyRes id: Int): Int = itemView.context.let { ContextCompat.getColor(it, id) }

/** The colour of a colour resource. */
fun Resources.colorCompat(@androidx.annotation.AnyRes id: Int): Int = ResourcesCompat.getColor(this, id, null)
/** The colour of a colour resource or colour theme attribute. */
fun Context.resolveColor(@androidx.annotation.AnyRes id: Int): Int = this.resolveColorValue(id)

/** The colour of a colour resource or colour theme attribute, read through [context]. */
@JvmName("resolveColorOf")
fun resolveColor(context: Context, @androidx.annotation.AnyRes id: Int): Int = context.resolveColorValue(id)

/** The colour of a colour resource or colour theme attribute. */
fun View.resolveColor(@androidx.annotation.AnyRes id: Int): Int = context.resolveColorValue(id)

/** The colour of a colour resource or colour theme attribute. */
fun Fragment.resolveColor(@androidx.annotation.AnyRes id: Int): Int = requireContext().resolveColorValue(id)

/** The colour of a colour resource or colour theme attribute. */
fun RecyclerView.ViewHolder.resolveColor(@androidx.annotation.AnyRes id: Int): Int = itemView.context.resolveColorValue(id)
/** The drawable of a drawable resource. */
fun Context.getDrawableCompat(@androidx.annotation.AnyRes id: Int): Drawable = this.let { ContextCompat.getDrawable(it, id)!! }

/** The drawable of a drawable resource. */
fun View.getDrawableCompat(@androidx.annotation.AnyRes id: Int): Drawable = context.let { ContextCompat.getDrawable(it, id)!! }

/** The drawable of a drawable resource. */
fun Fragment.getDrawableCompat(@androidx.annotation.AnyRes id: Int): Drawable = requireContext().let { ContextCompat.getDrawable(it, id)!! }

/** The drawable of a drawable resource. */
fun RecyclerView.ViewHolder.getDrawableCompat(@androidx.annotation.AnyRes id: Int): Drawable = itemView.context.let { ContextCompat.getDrawable(it, id)!! }

/** The drawable of a drawable resource. */
fun Resources.getDrawableCompat(@androidx.annotation.AnyRes id: Int): Drawable = ResourcesCompat.getDrawable(this, id, null)!!
/** The drawable of a drawable resource. */
fun Context.drawable(@androidx.annotation.AnyRes id: Int): Drawable = this.let { ContextCompat.getDrawable(it, id)!! }

/** The drawable of a drawable resource. */
fun View.drawable(@androidx.annotation.AnyRes id: Int): Drawable = context.let { ContextCompat.getDrawable(it, id)!! }

/** The drawable of a drawable resource. */
fun Fragment.drawable(@androidx.annotation.AnyRes id: Int): Drawable = requireContext().let { ContextCompat.getDrawable(it, id)!! }

/** The drawable of a drawable resource. */
fun RecyclerView.ViewHolder.drawable(@androidx.annotation.AnyRes id: Int): Drawable = itemView.context.let { ContextCompat.getDrawable(it, id)!! }

/** The drawable of a drawable resource. */
fun Resources.drawable(@androidx.annotation.AnyRes id: Int): Drawable = ResourcesCompat.getDrawable(this, id, null)!!
/** The text of a string resource. */
fun Context.string(@androidx.annotation.AnyRes id: Int): String = this.getString(id)

/** The text of a string resource. */
fun View.string(@androidx.annotation.AnyRes id: Int): String = context.getString(id)

/** The text of a string resource. */
fun Fragment.string(@androidx.annotation.AnyRes id: Int): String = requireContext().getString(id)

/** The text of a string resource. */
fun RecyclerView.ViewHolder.string(@androidx.annotation.AnyRes id: Int): String = itemView.context.getString(id)

/** The string [id] formatted with [formatArgs]. */
fun RecyclerView.ViewHolder.string(@androidx.annotation.AnyRes id: Int, vararg formatArgs: Any?): String = itemView.context.getString(id, *formatArgs)

/** The text of a string resource. */
fun Resources.string(@androidx.annotation.AnyRes id: Int): String = getString(id)
/** The text of a string resource. */
fun Context.resString(@androidx.annotation.AnyRes id: Int): String = this.getString(id)

/** The text of a string resource. */
fun View.resString(@androidx.annotation.AnyRes id: Int): String = context.getString(id)

/** The text of a string resource. */
fun Fragment.resString(@androidx.annotation.AnyRes id: Int): String = requireContext().getString(id)

/** The text of a string resource. */
fun RecyclerView.ViewHolder.resString(@androidx.annotation.AnyRes id: Int): String = itemView.context.getString(id)

/** The text of a string resource. */
fun Resources.resString(@androidx.annotation.AnyRes id: Int): String = getString(id)
/** The string resource formatted with [args]. */
fun Context.formatString(id: Int, vararg args: Any?): String = this.getString(id, *args)

/** The string resource formatted with [args]. */
fun View.formatString(id: Int, vararg args: Any?): String = context.getString(id, *args)

/** The string resource formatted with [args]. */
fun Fragment.formatString(id: Int, vararg args: Any?): String = requireContext().getString(id, *args)

/** The string resource formatted with [args]. */
fun RecyclerView.ViewHolder.formatString(id: Int, vararg args: Any?): String = itemView.context.getString(id, *args)

/** The string resource formatted with [args]. */
fun Resources.formatString(id: Int, vararg args: Any?): String = getString(id, *args)
/** The string resource formatted with [args]. */
fun Context.getFormattedString(id: Int, vararg args: Any?): String = this.getString(id, *args)

/** The string resource formatted with [args]. */
fun View.getFormattedString(id: Int, vararg args: Any?): String = context.getString(id, *args)

/** The string resource formatted with [args]. */
fun Fragment.getFormattedString(id: Int, vararg args: Any?): String = requireContext().getString(id, *args)

/** The string resource formatted with [args]. */
fun RecyclerView.ViewHolder.getFormattedString(id: Int, vararg args: Any?): String = itemView.context.getString(id, *args)

/** The string resource formatted with [args]. */
fun Resources.getFormattedString(id: Int, vararg args: Any?): String = getString(id, *args)
/** A dimension resource in whole pixels. */
fun Context.dimen(@androidx.annotation.AnyRes id: Int): Int = this.resources.getDimensionPixelSize(id)

/** A dimension resource in whole pixels. */
fun View.dimen(@androidx.annotation.AnyRes id: Int): Int = context.resources.getDimensionPixelSize(id)

/** A dimension resource in whole pixels. */
fun Fragment.dimen(@androidx.annotation.AnyRes id: Int): Int = requireContext().resources.getDimensionPixelSize(id)

/** A dimension resource in whole pixels. */
fun RecyclerView.ViewHolder.dimen(@androidx.annotation.AnyRes id: Int): Int = itemView.context.resources.getDimensionPixelSize(id)

/** A dimension resource in whole pixels. */
fun Resources.dimen(@androidx.annotation.AnyRes id: Int): Int = getDimensionPixelSize(id)
/** A dimension resource in whole pixels. */
fun Context.getDimensionPixelSize(@androidx.annotation.AnyRes id: Int): Int = this.resources.getDimensionPixelSize(id)

/** A dimension resource in whole pixels. */
fun View.getDimensionPixelSize(@androidx.annotation.AnyRes id: Int): Int = context.resources.getDimensionPixelSize(id)

/** A dimension resource in whole pixels. */
fun Fragment.getDimensionPixelSize(@androidx.annotation.AnyRes id: Int): Int = requireContext().resources.getDimensionPixelSize(id)

/** A dimension resource in whole pixels. */
fun RecyclerView.ViewHolder.getDimensionPixelSize(@androidx.annotation.AnyRes id: Int): Int = itemView.context.resources.getDimensionPixelSize(id)

/** [dp] density-independent pixels in whole pixels. */
fun Resources.dp(dp: Int): Int = (dp * displayMetrics.density + 0.5f).toInt()

/** [dp] density-independent pixels in whole pixels. */
fun Resources.dp(dp: Float): Int = (dp * displayMetrics.density + 0.5f).toInt()

/** [dp] density-independent pixels in whole pixels. */
fun Context.dp(dp: Int): Int = resources.dp(dp)

/** [sp] scaled pixels in whole pixels. */
fun Resources.spToPx(sp: Int): Int = spToPx(sp.toFloat())

/** [sp] scaled pixels in whole pixels. */
fun Resources.spToPx(sp: Float): Int =
    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, displayMetrics).toInt()

/** The text of a string resource. */
fun Context.resolveString(id: Int): String = this.getString(id)

/** The text of a string resource. */
fun View.resolveString(id: Int): String = context.getString(id)

/** The text of a string resource. */
fun androidx.fragment.app.Fragment.resolveString(id: Int): String = requireContext().getString(id)

/** The text of a string resource. */
fun androidx.recyclerview.widget.RecyclerView.ViewHolder.resolveString(id: Int): String = itemView.context.getString(id)

/** The text of a string resource. */
fun android.content.res.Resources.resolveString(id: Int): String = getString(id)

/** A dimension resource in whole pixels. */
fun Context.getDimenPx(id: Int): Int = this.resources.getDimensionPixelSize(id)

/** A dimension resource in whole pixels. */
fun View.getDimenPx(id: Int): Int = context.resources.getDimensionPixelSize(id)

/** A dimension resource in whole pixels. */
fun androidx.fragment.app.Fragment.getDimenPx(id: Int): Int = requireContext().resources.getDimensionPixelSize(id)

/** A dimension resource in whole pixels. */
fun androidx.recyclerview.widget.RecyclerView.ViewHolder.getDimenPx(id: Int): Int = itemView.context.resources.getDimensionPixelSize(id)

/** A dimension resource in whole pixels. */
fun android.content.res.Resources.getDimenPx(id: Int): Int = getDimensionPixelSize(id)

/** The string resource formatted with [args]. */
fun Context.getStringFormat(id: Int, vararg args: Any?): String = this.getString(id, *args)

/** The string resource formatted with [args]. */
fun View.getStringFormat(id: Int, vararg args: Any?): String = context.getString(id, *args)

/** The string resource formatted with [args]. */
fun androidx.fragment.app.Fragment.getStringFormat(id: Int, vararg args: Any?): String = requireContext().getString(id, *args)

/** The string resource formatted with [args]. */
fun androidx.recyclerview.widget.RecyclerView.ViewHolder.getStringFormat(id: Int, vararg args: Any?): String = itemView.context.getString(id, *args)

/** The string resource formatted with [args]. */
fun android.content.res.Resources.getStringFormat(id: Int, vararg args: Any?): String = getString(id, *args)

/** A dimension resource in whole pixels. */
fun Context.resolveDimen(id: Int): Int = this.resources.getDimensionPixelSize(id)

/** A dimension resource in whole pixels. */
fun View.resolveDimen(id: Int): Int = context.resources.getDimensionPixelSize(id)

/** A dimension resource in whole pixels. */
fun androidx.fragment.app.Fragment.resolveDimen(id: Int): Int = requireContext().resources.getDimensionPixelSize(id)

/** A dimension resource in whole pixels. */
fun androidx.recyclerview.widget.RecyclerView.ViewHolder.resolveDimen(id: Int): Int = itemView.context.resources.getDimensionPixelSize(id)

/** A dimension resource in whole pixels. */
fun android.content.res.Resources.resolveDimen(id: Int): Int = getDimensionPixelSize(id)

/** The drawable of a drawable resource. */
fun Context.drawableCompat(id: Int): Drawable = this.let { ContextCompat.getDrawable(it, id)!! }

/** The drawable of a drawable resource. */
fun View.drawableCompat(id: Int): Drawable = context.let { ContextCompat.getDrawable(it, id)!! }

/** The drawable of a drawable resource. */
fun androidx.fragment.app.Fragment.drawableCompat(id: Int): Drawable = requireContext().let { ContextCompat.getDrawable(it, id)!! }

/** The drawable of a drawable resource. */
fun androidx.recyclerview.widget.RecyclerView.ViewHolder.drawableCompat(id: Int): Drawable = itemView.context.let { ContextCompat.getDrawable(it, id)!! }

/** The drawable of a drawable resource. */
fun android.content.res.Resources.drawableCompat(id: Int): Drawable = ResourcesCompat.getDrawable(this, id, null)!!

/** The drawable of a drawable resource in [theme]. */
fun getDrawableCompat(res: Resources, id: Int, theme: Resources.Theme?): Drawable = ResourcesCompat.getDrawable(res, id, theme)!!

/** The text of a string resource. */
fun Context.getResString(id: Int): String = this.getString(id)

/** The text of a string resource. */
fun View.getResString(id: Int): String = context.getString(id)

/** The text of a string resource. */
fun androidx.fragment.app.Fragment.getResString(id: Int): String = requireContext().getString(id)

/** The text of a string resource. */
fun androidx.recyclerview.widget.RecyclerView.ViewHolder.getResString(id: Int): String = itemView.context.getString(id)

/** A dimension resource in whole pixels. */
fun Context.contextDimension(id: Int): Int = this.resources.getDimensionPixelSize(id)

/** A dimension resource in whole pixels. */
fun View.contextDimension(id: Int): Int = context.resources.getDimensionPixelSize(id)

/** A dimension resource in whole pixels. */
fun androidx.fragment.app.Fragment.contextDimension(id: Int): Int = requireContext().resources.getDimensionPixelSize(id)

/** A dimension resource in whole pixels. */
fun androidx.recyclerview.widget.RecyclerView.ViewHolder.contextDimension(id: Int): Int = itemView.context.resources.getDimensionPixelSize(id)

/** The colour of a colour resource. */
fun Context.resColor(id: Int): Int = this.let { androidx.core.content.ContextCompat.getColor(it, id) }

/** The colour of a colour resource. */
fun View.resColor(id: Int): Int = context.let { androidx.core.content.ContextCompat.getColor(it, id) }

/** The colour of a colour resource. */
fun androidx.fragment.app.Fragment.resColor(id: Int): Int = requireContext().let { androidx.core.content.ContextCompat.getColor(it, id) }

/** The colour of a colour resource. */
fun androidx.recyclerview.widget.RecyclerView.ViewHolder.resColor(id: Int): Int = itemView.context.let { androidx.core.content.ContextCompat.getColor(it, id) }

/** The drawable of a drawable resource. */
fun Context.resDrawable(id: Int): android.graphics.drawable.Drawable = this.let { androidx.core.content.ContextCompat.getDrawable(it, id)!! }

/** The drawable of a drawable resource. */
fun View.resDrawable(id: Int): android.graphics.drawable.Drawable = context.let { androidx.core.content.ContextCompat.getDrawable(it, id)!! }

/** The drawable of a drawable resource. */
fun androidx.fragment.app.Fragment.resDrawable(id: Int): android.graphics.drawable.Drawable = requireContext().let { androidx.core.content.ContextCompat.getDrawable(it, id)!! }

/** The drawable of a drawable resource. */
fun androidx.recyclerview.widget.RecyclerView.ViewHolder.resDrawable(id: Int): android.graphics.drawable.Drawable = itemView.context.let { androidx.core.content.ContextCompat.getDrawable(it, id)!! }

/** A size in pixels rounded to whole pixels. */
val Float.roundToPx: Int
    get() = kotlin.math.round(this).toInt()
