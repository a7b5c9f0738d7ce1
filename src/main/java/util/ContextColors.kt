package util

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

/** Reads colours, strings, sizes and drawables of the resources of a context or a fragment. */
object ContextColors {

    /** The colour [resId] of [context]'s theme. */
    fun getColor(context: Context, resId: Int): Int = ContextCompat.getColor(context, resId)

    /** The colour [resId], read with [fragment]'s context. */
    fun getColor(fragment: Fragment, resId: Int): Int = getColor(fragment.requireContext(), resId)

    /** The same as [getColor]. */
    fun resolve(context: Context, resId: Int): Int = getColor(context, resId)

    /** The same as [getColor]. */
    fun resolve(fragment: Fragment, resId: Int): Int = getColor(fragment, resId)

    /** The string [resId]. */
    fun getString(context: Context, resId: Int): String = context.getString(resId)

    /** The string [resId], read with [fragment]'s context. */
    fun getString(fragment: Fragment, resId: Int): String = fragment.getString(resId)

    /** The size [resId] in whole pixels. */
    fun dimenPixelSize(context: Context, resId: Int): Int = context.resources.getDimensionPixelSize(resId)

    /** The size [resId] in whole pixels, read with [fragment]'s resources. */
    fun dimenPixelSize(fragment: Fragment, resId: Int): Int = fragment.resources.getDimensionPixelSize(resId)

    /** The drawable [resId]. */
    fun getDrawable(context: Context, resId: Int): Drawable = ContextCompat.getDrawable(context, resId)!!

    /** The drawable [resId], read with [fragment]'s context. */
    fun getDrawable(fragment: Fragment, resId: Int): Drawable = getDrawable(fragment.requireContext(), resId)

    /** The same as [getDrawable]. */
    fun drawable(context: Context, resId: Int): Drawable = getDrawable(context, resId)

    /** The same as [getDrawable]. */
    fun drawable(fragment: Fragment, resId: Int): Drawable = getDrawable(fragment, resId)
}
