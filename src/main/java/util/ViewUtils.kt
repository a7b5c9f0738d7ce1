package util

import android.content.Context
import android.content.res.Resources
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.viewbinding.ViewBinding
import com.bumptech.glide.GenericTransitionOptions
import com.bumptech.glide.Glide
import com.netease.ps.sparrow.activity.ActivityLaunchable
import utils.fadeOut as fadeOutView
import extensions.hideKeyboard as hideKeyboardOf
import extensions.toActivity as toActivityOf
import extensions.loadImage as loadImageInto
import extensions.onClick as onClickOf
import extensions.resolveColorValue
import extensions.runDelayed as runDelayedOn
import extensions.resetLayout as resetLayoutOf
import extensions.shake as shakeView
import extensions.toLaunchable
import extensions.launchOnView as launchOnViewOf
import ui.showTip as showTipOn

/**
 * View helpers in the static form some callers use (`ViewUtils.show(view)`); each does the same
 * as the extension of the same name.
 */
object ViewUtils {

    /** Makes [view] visible. */
    fun show(view: View) {
        view.visibility = View.VISIBLE
    }

    /** Shows [view] (VISIBLE) once the current frame is done, after the views hidden with it. */
    fun showDelayed(view: View) {
        view.post { show(view) }
    }

    /** Removes [view] from the layout (GONE). */
    fun hide(view: View) {
        view.visibility = View.GONE
    }

    /** Removes [view] from the layout (GONE). */
    fun gone(view: View) = hide(view)

    /** Makes [view] visible. */
    fun visible(view: View) = show(view)

    /** Shows [view] when [visible] holds, else removes it from the layout. */
    fun setVisible(view: View, visible: Boolean = true) {
        view.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /** Shows [view] when [condition] holds, else removes it from the layout. */
    fun visibleIf(view: View, condition: Boolean) = setVisible(view, condition)

    /** True when [view] is VISIBLE. */
    fun isVisible(view: View): Boolean = view.visibility == View.VISIBLE

    /** Shows the root of [binding]. */
    fun showBinding(binding: ViewBinding) = show(binding.root)

    /** Removes the root of [binding] from the layout. */
    fun hideBinding(binding: ViewBinding) = hide(binding.root)

    /** Enables or disables [view]. */
    fun setEnabledState(view: View, enabled: Boolean) {
        view.isEnabled = enabled
    }

    /** [dp] density-independent pixels in whole pixels. */
    fun dpToPx(res: Resources, dp: Int): Int = (dp * res.displayMetrics.density + 0.5f).toInt()

    /** [dp] density-independent pixels in whole pixels. */
    fun dpToPx(res: Resources, dp: Float): Int = (dp * res.displayMetrics.density + 0.5f).toInt()

    /** [dp] density-independent pixels in whole pixels. */
    fun dpToPx(context: Context, dp: Int): Int = dpToPx(context.resources, dp)

    /** [dp] density-independent pixels in whole pixels. */
    fun dp(res: Resources, dp: Int): Int = dpToPx(res, dp)

    /** [dp] density-independent pixels in whole pixels. */
    fun dp(context: Context, dp: Int): Int = dpToPx(context.resources, dp)

    /** [dp] density-independent pixels in pixels, unrounded. */
    fun dpToPxFloat(res: Resources, dp: Float): Float = dp * res.displayMetrics.density

    /** [sp] scaled pixels in whole pixels. */
    fun spToPx(res: Resources, sp: Float): Int =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, res.displayMetrics).toInt()

    /** The colour of a colour resource or colour theme attribute. */
    fun resolveColor(view: View, id: Int): Int = view.context.resolveColorValue(id)

    /** The colour of a colour resource or colour theme attribute. */
    fun resolveColor(context: Context, id: Int): Int = context.resolveColorValue(id)

    /** The colour of a colour resource. */
    fun getColor(view: View, id: Int): Int = ContextCompat.getColor(view.context, id)

    /** The colour of a colour resource. */
    fun getColor(context: Context, id: Int): Int = ContextCompat.getColor(context, id)

    /** The colour of a colour resource. */
    fun getColor(res: Resources, id: Int): Int = ResourcesCompat.getColor(res, id, null)

    /** The colour of a colour resource. */
    fun getColorCompat(res: Resources, id: Int): Int = ResourcesCompat.getColor(res, id, null)

    /** The colour of a colour resource. */
    fun getColorCompat(context: Context, id: Int): Int = ContextCompat.getColor(context, id)

    /** The colour of a colour resource. */
    fun getColorCompat(view: View, id: Int): Int = ContextCompat.getColor(view.context, id)

    /** The colour of a colour resource. */
    fun colorOf(view: View, id: Int): Int = ContextCompat.getColor(view.context, id)

    /** The text of a string resource. */
    fun getString(view: View, id: Int): String = view.context.getString(id)

    /** The text of a string resource. */
    fun getString(context: Context, id: Int): String = context.getString(id)

    /** The text of a string resource, formatted with [args]. */
    fun getString(view: View, id: Int, vararg args: Any?): String = view.context.getString(id, *args)

    /** Shows [tip] in a bubble below [view]; a touch dismisses it. */
    fun showTip(view: View, tip: String) {
        view.showTipOn(tip)
    }

    /** The text of a string resource. */
    fun resolveString(view: View, id: Int): String = view.context.getString(id)

    /** The text of a string resource. */
    fun resolveString(context: Context, id: Int): String = context.getString(id)

    /** The text of a string resource. */
    fun text(view: View, id: Int): String = view.context.getString(id)

    /** The activity [context] belongs to; it must belong to one. */
    fun getActivity(context: Context): android.app.Activity = requireNotNull(context.toActivityOf())

    /** The drawable of a drawable resource. */
    fun getDrawable(view: View, id: Int): Drawable = ContextCompat.getDrawable(view.context, id)!!

    /** The drawable of a drawable resource. */
    fun getDrawable(context: Context, id: Int): Drawable = ContextCompat.getDrawable(context, id)!!

    /** The drawable of a drawable resource. */
    fun resolveDrawable(view: View, id: Int): Drawable = getDrawable(view, id)

    /** The drawable of a drawable resource. */
    fun resolveDrawable(context: Context, id: Int): Drawable = getDrawable(context, id)

    /** The drawable that theme attribute [attr] points at, or null. */
    fun resolveAttrDrawable(context: Context, attr: Int): Drawable? {
        val value = TypedValue()
        if (!context.theme.resolveAttribute(attr, value, true) || value.resourceId == 0) return null
        return ContextCompat.getDrawable(context, value.resourceId)
    }

    /** The drawable that theme attribute [attr] points at, or null. */
    fun resolveAttrDrawable(view: View, attr: Int): Drawable? = resolveAttrDrawable(view.context, attr)

    /** Sets the background of [view] (null clears it). */
    fun setBackground(view: View, drawable: Drawable?) {
        view.background = drawable
    }

    /** Sets the background of [view] (null clears it). */
    fun setBackgroundDrawable(view: View, drawable: Drawable?) = setBackground(view, drawable)

    /** Sets the compound drawables (start, top, end, bottom) of [view] with their intrinsic bounds. */
    fun setDrawables(
        view: TextView,
        start: Drawable? = null,
        top: Drawable? = null,
        end: Drawable? = null,
        bottom: Drawable? = null,
    ) {
        view.setCompoundDrawablesRelativeWithIntrinsicBounds(start, top, end, bottom)
    }

    /** Sets the end drawable of [view], keeping its other compound drawables. */
    fun setEndDrawable(view: TextView, end: Drawable?) {
        val d = view.compoundDrawablesRelative
        view.setCompoundDrawablesRelativeWithIntrinsicBounds(d[0], d[1], end, d[3])
    }

    /** The inflater of the view's context. */
    fun layoutInflater(view: View): LayoutInflater = LayoutInflater.from(view.context)

    /** The inflater of the view's context. */
    fun getLayoutInflater(view: View): LayoutInflater = LayoutInflater.from(view.context)

    /** An anti-aliased fill paint of [color] for drawing in [view]. */
    fun createPaint(view: View, color: Int): Paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { this.color = color }

    /** Runs [action] on a click of [view], ignoring quick repeats. */
    fun onClick(view: View, action: () -> Unit) = view.onClickOf(true, action)

    /** Runs [action] on a click of [view], ignoring quick repeats. */
    fun setClickListener(view: View, action: () -> Unit) = view.onClickOf(true, action)

    /** Runs [action] on a click of [view], ignoring quick repeats. */
    fun setOnClick(view: View, action: () -> Unit) = view.onClickOf(true, action)

    /** Runs [action] on a click of [view], ignoring quick repeats. */
    fun setClickAction(view: View, action: () -> Unit) = view.onClickOf(true, action)

    /** Runs [action] on a click of [view], ignoring quick repeats. */
    fun setDebouncedClick(view: View, action: () -> Unit) = view.onClickOf(true, action)

    /** Hides the soft keyboard shown for the window of [view]. */
    fun hideKeyboard(view: View) = view.hideKeyboardOf()

    /** Shakes [view] sideways, to point at a wrong input. */
    fun shake(view: View) = view.shakeView()

    /** Runs [action] on the UI thread after [delayMillis]. */
    fun runDelayed(view: View, delayMillis: Long, action: () -> Unit) = view.runDelayedOn(delayMillis, action)

    /** Fades [view] out and then gives it [endVisibility]. */
    fun fadeOut(view: View, endVisibility: Int = View.GONE, duration: Long = 200L) = view.fadeOutView(endVisibility, duration)

    /** Removes [view] from the layout at once (GONE), with no fade. */
    fun collapse(view: View) = hide(view)

    /** Lays [view] out again (see [extensions.resetLayout]). */
    fun resetLayout(view: View) = view.resetLayoutOf()

    /** Loads the image at [url] into [view] (see [extensions.loadImage]). */
    fun loadImage(view: ImageView, url: String?, game: String? = null, crossFade: Boolean = true) =
        view.loadImageInto(url, game, crossFade = crossFade)

    /** Shows [message] in a short toast on the context of [view]. */
    fun showMessage(view: View, message: CharSequence?) {
        if (message.isNullOrEmpty()) return
        Toast.makeText(view.context, message, Toast.LENGTH_SHORT).show()
    }

    /** The context as something that can start activities. */
    fun asActivityLaunchable(context: Context): ActivityLaunchable = context.toLaunchable()

    /** The drawable [id] for a placeholder in [view]. */
    fun placeholderDrawable(view: View, id: Int): Drawable? = ContextCompat.getDrawable(view.context, id)

    /**
     * Loads the picture at [source] (a URL or a file path) into [view], showing [placeholder]
     * meanwhile; [animate] keeps an animated picture moving, else its first frame shows; [width] x
     * [height] (when both positive) is the size it is decoded at.
     */
    fun loadPicture(view: ImageView, source: String?, placeholder: Drawable?, crossFade: Boolean = true, animate: Boolean = false, width: Int = 0, height: Int = 0) {
        val manager = Glide.with(view)
        val sized = width > 0 && height > 0
        if (animate) {
            var request = manager.load(source).placeholder(placeholder)
            if (sized) request = request.override(width, height)
            if (!crossFade) request = request.transition(GenericTransitionOptions.withNoTransition<Drawable>())
            request.into(view)
        } else {
            var request = manager.asBitmap().load(source).placeholder(placeholder)
            if (sized) request = request.override(width, height)
            request.into(view)
        }
    }

    /** A value computed on first use, then kept; not synchronised (used from the UI thread). */
    fun <T> lazyView(initializer: () -> T): Lazy<T> = lazy(LazyThreadSafetyMode.NONE, initializer)

    /** Shows [button] loading and runs [block] in the button's view scope. */
    fun runProgress(button: com.netease.ps.sly.candy.view.ProgressButton, block: suspend () -> Unit) {
        button.loading()
        button.launchOnViewOf { block() }
    }

    /** Runs [block] on the main thread for as long as [view] is attached. */
    fun launch(view: View, block: suspend kotlinx.coroutines.CoroutineScope.() -> Unit): kotlinx.coroutines.Job = view.launchOnViewOf(block)

    /** Runs [script] in the page of [webView], without waiting for its value. */
    fun evaluateJavascript(webView: android.webkit.WebView, script: String) = webView.evaluateJavascript(script, null)
}
