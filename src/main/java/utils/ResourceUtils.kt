package utils

import android.content.Context
import android.content.res.Resources
import android.graphics.drawable.Drawable
import android.util.TypedValue
import android.view.View
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView

/** The text of a string resource. */
fun Context.stringOf(@androidx.annotation.AnyRes id: Int): String = this.getString(id)

/** The text of a string resource. */
fun View.stringOf(@androidx.annotation.AnyRes id: Int): String = context.getString(id)

/** The text of a string resource. */
fun Fragment.stringOf(@androidx.annotation.AnyRes id: Int): String = requireContext().getString(id)

/** The text of a string resource. */
fun RecyclerView.ViewHolder.stringOf(@androidx.annotation.AnyRes id: Int): String = itemView.context.getString(id)

/** The text of a string resource. */
fun Resources.stringOf(@androidx.annotation.AnyRes id: Int): String = getString(id)
/** A dimension resource in whole pixels. */
fun Context.dimenOf(@androidx.annotation.AnyRes id: Int): Int = this.resources.getDimensionPixelSize(id)

/** A dimension resource in whole pixels. */
fun View.dimenOf(@androidx.annotation.AnyRes id: Int): Int = context.resources.getDimensionPixelSize(id)

/** A dimension resource in whole pixels. */
fun Fragment.dimenOf(@androidx.annotation.AnyRes id: Int): Int = requireContext().resources.getDimensionPixelSize(id)

/** A dimension resource in whole pixels. */
fun RecyclerView.ViewHolder.dimenOf(@androidx.annotation.AnyRes id: Int): Int = itemView.context.resources.getDimensionPixelSize(id)

/** A dimension resource in whole pixels. */
fun Resources.dimenOf(@androidx.annotation.AnyRes id: Int): Int = getDimensionPixelSize(id)
/** The drawable of a drawable resource. */
fun Context.resolveDrawable(@androidx.annotation.AnyRes id: Int): Drawable = this.let { ContextCompat.getDrawable(it, id)!! }

/** The drawable of a drawable resource. */
fun View.resolveDrawable(@androidx.annotation.AnyRes id: Int): Drawable = context.let { ContextCompat.getDrawable(it, id)!! }

/** The drawable of a drawable resource. */
fun Fragment.resolveDrawable(@androidx.annotation.AnyRes id: Int): Drawable = requireContext().let { ContextCompat.getDrawable(it, id)!! }

/** The drawable of a drawable resource. */
fun RecyclerView.ViewHolder.resolveDrawable(@androidx.annotation.AnyRes id: Int): Drawable = itemView.context.let { ContextCompat.getDrawable(it, id)!! }

/** The drawable of a drawable resource. */
fun Resources.resolveDrawable(@androidx.annotation.AnyRes id: Int): Drawable = ResourcesCompat.getDrawable(this, id, null)!!

/** A dimension resource in whole pixels. */
fun Context.dimension(id: Int): Int = this.resources.getDimensionPixelSize(id)

/** A dimension resource in whole pixels. */
fun View.dimension(id: Int): Int = context.resources.getDimensionPixelSize(id)

/** A dimension resource in whole pixels. */
fun androidx.fragment.app.Fragment.dimension(id: Int): Int = requireContext().resources.getDimensionPixelSize(id)

/** A dimension resource in whole pixels. */
fun androidx.recyclerview.widget.RecyclerView.ViewHolder.dimension(id: Int): Int = itemView.context.resources.getDimensionPixelSize(id)

/** A dimension resource in whole pixels. */
fun android.content.res.Resources.dimension(id: Int): Int = getDimensionPixelSize(id)

/** The text of a string resource. */
fun Context.res(id: Int): String = this.getString(id)

/** The text of a string resource. */
fun View.res(id: Int): String = context.getString(id)

/** The text of a string resource. */
fun androidx.fragment.app.Fragment.res(id: Int): String = requireContext().getString(id)

/** The text of a string resource. */
fun androidx.recyclerview.widget.RecyclerView.ViewHolder.res(id: Int): String = itemView.context.getString(id)

/** The string resource formatted with [args]. */
fun Context.resFormatted(id: Int, vararg args: Any?): String = this.getString(id, *args)

/** The string resource formatted with [args]. */
fun View.resFormatted(id: Int, vararg args: Any?): String = context.getString(id, *args)

/** The string resource formatted with [args]. */
fun androidx.fragment.app.Fragment.resFormatted(id: Int, vararg args: Any?): String = requireContext().getString(id, *args)

/** The string resource formatted with [args]. */
fun androidx.recyclerview.widget.RecyclerView.ViewHolder.resFormatted(id: Int, vararg args: Any?): String = itemView.context.getString(id, *args)
