/*
 * A loading overlay that switches among four states: spinner, failure message with retry, plain
 * text prompt, and hidden. The current state is kept in [state]. The constructor reads styled
 * attributes, inflates a compact or full layout into this view, and installs a spinner drawable as
 * the icon view's background. Each state-changing method first cancels pending fades on the view
 * and its children, then sets visibility, text, spinner and click handling. The aliases at the end
 * route to showLoading, hideLoadingAnimated or hideLoadingImmediately.
 */
package com.netease.buff.widget.view

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.netease.buff.core.network.MessageResult
import util.VersionUtils
import features.AppFeatureFlags
import features.FeatureSwitchStore
import drawable.LoadingSpinnerDrawable
import helper.HtmlHelper
import listener.ViewClickListener
import res.DrawableRes
import res.IdRes
import res.LayoutRes
import res.StringRes
import res.StyleableRes
import api.BaseResponse
import util.dpToPx
import utils.fadeIn
import utils.fadeOut
import util.getDrawable
import util.getString

class BuffLoadingView : ConstraintLayout {

    /**
     * Small text line that holds the failure message in the FAILED state.
     */
    val loadingTextView: TextView
    /**
     * Larger text line used by showText, with optional compound drawables around it.
     */
    private val loadingBigTextView: TextView
    private val spinner: LoadingSpinnerDrawable
    private val loadingIconView: View
    /**
     * Read once from attributes. It picks the layout, hides the text lines instantly instead of
     * fading them while loading, and drops the key icon from the login prompt.
     */
    private val compact: Boolean

    /**
     * Wraps the caller's retry runnable. It is attached as this view's click listener only while
     * the state is FAILED.
     */
    private var retryClickListener: OnClickListener? = null
    /**
     * Read only by retry. When false, retry shows and starts the spinner; when true, it only fades
     * the spinner.
     */
    private var loadingPending = false
    /**
     * Each state method assigns this first, so it reflects the last call even while a fade is
     * still running.
     */
    var state = State.LOADING
        private set
    /**
     * Milliseconds passed to spinner.start on every loading show, so a change takes effect on the
     * next showLoading.
     */
    var loadingDelay = 300L

    enum class State {
        LOADING, FAILED, TEXT_ONLY, LOADED
    }

    /**
     * Attribute values go into locals and the typed array is recycled in finally, even if a read
     * throws. The defaults are 8 px text and a 16 px icon when the attributes are absent.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        val typedArray = context.theme.obtainStyledAttributes(attrs, StyleableRes.BuffLoadingView, defStyle, 0)
        val background: Int
        val foreground: Drawable?
        val textSize: Int
        val height: Int
        val color: Int
        val iconColor: Int
        try {
            background = typedArray.getColor(StyleableRes.BuffLoadingView_android_background, 0)
            foreground = typedArray.getDrawable(StyleableRes.BuffLoadingView_android_foreground)
            textSize = typedArray.getDimensionPixelSize(StyleableRes.BuffLoadingView_loadingTextSize, 8)
            color = typedArray.getColor(StyleableRes.BuffLoadingView_loadingTextColor, 0xff00ff00.toInt())
            iconColor = typedArray.getColor(StyleableRes.BuffLoadingView_loadingIconColor, 0xff00c0ff.toInt())
            height = typedArray.getDimensionPixelSize(StyleableRes.BuffLoadingView_loadingIconSize, 16)
            compact = typedArray.getBoolean(StyleableRes.BuffLoadingView_loadingViewCompactMode, false)
        } finally {
            typedArray.recycle()
        }
        // Only apply the background when it is not fully transparent
        if (background and 0xff000000.toInt() != 0x00000000) {
            setBackgroundColor(background)
        }
        // Attaching to this view (true) makes the findViewById calls below find the inflated
        // children.
        LayoutInflater.from(context).inflate(if (compact) LayoutRes.BUFF_LOADING_VIEW_COMPACT else LayoutRes.BUFF_LOADING_VIEW, this, true)
        // View.setForeground only exists from API 23, hence the version check.
        if (VersionUtils.isAtLeastM && foreground != null) {
            this.foreground = foreground
        }
        loadingIconView = findViewById(IdRes.loadingIconView)
        loadingIconView.run {
            // The inflated layout params are changed before the first layout pass, so the icon
            // becomes a square of loadingIconSize pixels.
            layoutParams.width = height
            layoutParams.height = height
        }
        spinner = LoadingSpinnerDrawable(iconColor)
        // With this view as callback, the drawable's invalidations redraw this view while it
        // animates.
        spinner.callback = this@BuffLoadingView
        loadingIconView.background = spinner
        loadingTextView = findViewById<TextView>(IdRes.loadingTextView).apply {
            // COMPLEX_UNIT_PX is used because the attribute was already resolved to pixels; a
            // scaled unit would scale it twice.
            setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize.toFloat())
            setTextColor(color)
        }
        loadingBigTextView = findViewById<TextView>(IdRes.loadingBigTextView).apply {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize.toFloat())
            setTextColor(color)
        }
    }

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0) {

    }

    /**
     * With autoLoading, the view is made visible and the spinner starts after loadingDelay.
     * Otherwise only the spinner fades and visibility is left unchanged.
     */
    private fun setLoading(autoLoading: Boolean) {
        state = State.LOADING
        cancelAnimations()
        loadingIconView.alpha = 1f
        if (autoLoading) {
            visibility = View.VISIBLE
            this.fadeIn()
            spinner.start(loadingDelay)

            // The compact layout hides its text lines at once, while the full layout fades them
            // out over 200 ms.
            if (compact) {
                loadingTextView.visibility = View.GONE
                loadingBigTextView.visibility = View.GONE
            } else {
                loadingTextView.fadeOut(duration = 200)
                loadingBigTextView.fadeOut(duration = 200)
            }
            loadingIconView.fadeIn(200)
        } else {
            spinner.fadeOut()
        }

        // setOnClickListener(null) still marks the view clickable, so isClickable is reset
        // afterwards. This stops a tap during loading from reaching an old retry or prompt
        // handler.
        setOnClickListener(null)
        isClickable = false
    }

    /**
     * Each animator's listener is cleared before it is cancelled, so no end or cancel callback
     * from an earlier fade runs and undoes the new state.
     */
    fun cancelAnimations() {
        animate().setListener(null).cancel()
        loadingIconView.animate().setListener(null).cancel()
        loadingTextView.animate().setListener(null).cancel()
        loadingBigTextView.animate().setListener(null).cancel()
    }

    /**
     * Fades the whole view to GONE over 200 ms but stops the spinner at once, and disables clicks.
     */
    fun hideLoadingAnimated() {
        state = State.LOADED
        cancelAnimations()
        this.fadeOut(View.GONE, 200)
        spinner.stop()
        setOnClickListener(null)
        isClickable = false
    }

    /**
     * The wrapper calls retry() first, so the spinner shows before the caller's reload starts.
     * Passing null removes retrying. The listener is attached now only if already FAILED;
     * otherwise setFailed attaches it later.
     */
    fun setOnRetryListener(listener: Runnable?) {
        retryClickListener = listener?.let {
            object : ViewClickListener() {
                override fun onViewClick(v: View) {
                    retry()
                    it.run()
                }
            }
        }
        if (state == State.FAILED) {
            setOnClickListener(retryClickListener)
        }
    }
    /**
     * With a listener, the whole view becomes tappable; without one, clicking is turned off. The
     * small text line fades out and the spinner stops.
     */
    fun showText(sequence: CharSequence?, start: Drawable? = null,
                 top: Drawable? = null, end: Drawable? = null, bottom: Drawable? = null,
                 drawablePadding:Int=0, listener: OnClickListener? = null) {
        state = State.TEXT_ONLY
        cancelAnimations()
        visibility = View.VISIBLE
        loadingBigTextView.fadeIn()
        loadingBigTextView.text = sequence
        loadingBigTextView.setCompoundDrawablesRelativeWithIntrinsicBounds(start, top, end, bottom)
        loadingBigTextView.compoundDrawablePadding =drawablePadding
        spinner.stop()
        loadingTextView.fadeOut(duration = 200)
        if (listener != null) {
            setOnClickListener(listener)
        } else {
            isClickable = false
        }
    }

    /**
     * The message is built from an HTML string resource. The full layout puts a key icon above it,
     * and a tap asks for login with an empty callback.
     */
    fun showLoginPrompt() {
        val message = HtmlHelper.fromHtml(getString(StringRes.login_to_see))
        val top = if (compact){
            null }else{  getDrawable(DrawableRes.icon_key) }

        showText(message, null, top,
                null,
                null,
                resources.dpToPx(8),
                object : ViewClickListener() {
                    override fun onViewClick(v: View) {
                        // click to login
                        AppFeatureFlags.requireLogin(context) {}
                    }
                }
        )
    }

    /**
     * Same result as hideLoadingAnimated but without a fade: GONE at once.
     */
    fun hideLoadingImmediately() {
        state = State.LOADED
        cancelAnimations()
        visibility = View.GONE
        spinner.stop()
        setOnClickListener(null)
        isClickable = false
    }

    fun setFailed(resId: Int) {
        setFailed(context.getString(resId))
    }

    /**
     * Shows the message in the small text line, keeps the icon view visible with the spinner
     * switched to its failed look, and makes taps trigger the retry wrapper if one is set.
     */
    fun setFailed(message: String) {
        state = State.FAILED
        cancelAnimations()
        visibility = View.VISIBLE
        this.fadeIn(200)

        loadingTextView.visibility = View.VISIBLE
        loadingTextView.text = message
        loadingTextView.fadeIn(200)

        loadingBigTextView.fadeOut(duration = 200)

        loadingIconView.fadeIn(200)
        setOnClickListener(retryClickListener)
        spinner.showFailed()
    }

    /**
     * Only a "Login Required" code while not logged in shows the login prompt. The same code while
     * logged in, or any other code, shows the result's message.
     */
    fun <T : BaseResponse> setFailed(messageResult: MessageResult<T>) {
        if (messageResult.responseCode == "Login Required" && !FeatureSwitchStore.isLoggedIn()) {
            showLoginPrompt()
        } else {
            setFailed(messageResult.message)
        }
    }

    /**
     * Also called by the retry wrapper before the caller's runnable runs.
     */
    fun retry() {
        setLoading(!loadingPending)
    }

    /** Shows the spinner, fading the view in; the start state of a load. */
    fun showLoading() {
        setLoading(true)
    }

    /** Same as [showLoading]. */
    fun setLoading() = showLoading()

    /** Same as [hideLoadingAnimated]: the load is over. */
    fun setDone() = hideLoadingAnimated()

    /** Same as [hideLoadingAnimated]. */
    fun setLoaded() = hideLoadingAnimated()

    /** Same as [hideLoadingAnimated]: the load succeeded. */
    fun setSuccess() = hideLoadingAnimated()

    /** Same as [showLoading]. */
    fun loading() {
        showLoading()
    }

    /** Loading is over and the content shows: hides this view with a fade. */
    fun showContent() {
        hideLoadingAnimated()
    }

    /** Same as [showContent]. */
    fun hideLoading() {
        hideLoadingAnimated()
    }

    /** Same as [showLoading]. */
    fun startLoading() = showLoading()

    /** Same as [showContent]. */
    fun stopLoading() = showContent()

    /** Same as [hideLoadingImmediately]: back to no state shown, before a load or its result. */
    fun reset() = hideLoadingImmediately()

}
