/*
 * Provides a placeholder that shows either a spinning progress icon or an error message with a
 * retry tap. The constructor reads styled attributes and inflates a compact or full layout into
 * itself. It then sizes the icon and sets a ProgressDrawable as the icon's background. setLoading
 * and setFailed switch between the two looks with 200 ms fades, record the result in state, and
 * attach the retry click listener only on failure. Visibility changes pause or resume the spinner,
 * so it does not animate while hidden.
 */
package com.netease.ps.sly.candy.view

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import drawable.ProgressDrawable
import util.VersionUtils
import com.netease.buff.R

class LoadingView : ConstraintLayout {

    private lateinit var iconView: View
    lateinit var loadingTextView: TextView
        private set

    private var spinner: ProgressDrawable? = null
    private var loading = false

    var state = LoadingState.LOADING
    /**
     * Kept so setFailed can attach it; setLoading detaches it again, so taps only retry while
     * failed.
     */
    private var retryClickListener: View.OnClickListener? = null

    /**
     * Fixed at construction: it picks the layout and whether the text is hidden while loading.
     */
    private var compact = false

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        // The TypedArray is recycled in the finally block even if inflation or a lookup throws.
        with(context.theme.obtainStyledAttributes(attrs, R.styleable.LoadingView, defStyleAttr, 0)) {
            try {
                val backgroundColor = getColor(R.styleable.LoadingView_backgroundColor, 0)
                val foreground = getDrawable(R.styleable.LoadingView_foreground)
                val textSize = getDimensionPixelSize(R.styleable.LoadingView_textSize, 8)
                val textColor = getColor(R.styleable.LoadingView_textColor, Color.GREEN)
                val progressColor = getColor(R.styleable.LoadingView_progressColor, 0xFF00C0FF.toInt())
                val iconSize = getDimensionPixelSize(R.styleable.LoadingView_iconSize, 16)
                compact = getBoolean(R.styleable.LoadingView_compact, false)
                // Only apply the background when its alpha channel is non-zero
                if (backgroundColor and 0x00FFFFFF.inv() != 0) {
                    setBackgroundColor(backgroundColor)
                }
                val loadingViewResource = if (compact) R.layout.loading_view_compact else R.layout.loading_view
                LayoutInflater.from(context).inflate(loadingViewResource, this@LoadingView, true)
                if (VersionUtils.supportsForeground() && foreground != null) {
                    setForeground(foreground)
                }

                iconView = findViewById(R.id.loading_icon)
                iconView.layoutParams.width = iconSize
                iconView.layoutParams.height = iconSize
                spinner = ProgressDrawable(progressColor).also {
                    iconView.background = it
                }
                loadingTextView = findViewById(R.id.loading_text)
                // The attribute is already resolved to pixels, so the size is applied in px units
                // to avoid being scaled a second time as sp.
                loadingTextView.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, textSize.toFloat())
                loadingTextView.setTextColor(textColor)
            } finally {
                recycle()
            }
        }
    }

    /**
     * With hasBegin true the whole view fades in and the text fades out, or is removed in compact
     * mode. With false only the spinner is restarted. Either way the state becomes LOADING.
     */
    private fun setLoading(hasBegin: Boolean) {
        state = LoadingState.LOADING
        cancelAnimations()
        if (hasBegin) {
            visibility = View.VISIBLE
            animate().alpha(1f).setDuration(200).setListener(null).start()
            spinner?.spin()
            if (compact) {
                loadingTextView.visibility = View.GONE
                iconView.animate().alpha(1f).setDuration(200).start()
            } else {
                loadingTextView.animate().alpha(0f).setDuration(200).start()
                iconView.animate().alpha(1f).setDuration(200).start()
            }
        } else {
            spinner?.spin()
        }
        setOnClickListener(null)
        isClickable = false
    }

    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        // Returns early until the constructor has created the spinner.
        spinner ?: return
        if (visibility == View.VISIBLE) {
            // Visible only if this view and every ancestor view are visible
            var visible = true
            var view = this as View?
            while (view != null) {
                if (view.visibility != View.VISIBLE) {
                    visible = false
                    break
                }
                view = view.parent as? View
            }
            when (visible) {
                true ->  spinner?.resume()
                false -> spinner?.pause()
            }
        } else {
            spinner?.pause()
        }
        // The spinner is applied again here: it resumes only if isShown confirms the view is on
        // screen, and any other visibility pauses it.
        when (visibility) {
            View.VISIBLE -> if (isShown) spinner?.resume()
            else ->  spinner?.pause()
        }
        super.onVisibilityChanged(changedView, visibility)
    }

    fun cancelAnimations() {
        // Listeners are cleared before cancelling, so a cancelled fade does not run an old end
        // callback.
        animate().setListener(null).cancel()
        loadingTextView.animate().setListener(null).cancel()
        iconView.animate().setListener(null).cancel()
    }

    fun setFailed(resId: Int) {
        setFailed(context.getString(resId))
    }

    fun setOnRetryListener(retry: Runnable?) {
        // A null Runnable clears the stored listener. Otherwise a tap first switches back to
        // loading and then runs the retry.
        retryClickListener = retry?.let {
            object : listener.OnClickListener() {
                override fun onViewClick(v: View) {
                    toggleLoading()
                    retry.run()
                }
            }
        }
        // If the view has already failed, the new listener is attached now rather than waiting for
        // the next setFailed.
        if (state == LoadingState.FAILED) {
            setOnClickListener(retryClickListener)
        }
    }

    fun setText(text: CharSequence) {
        // Re-shows the text, which compact setLoading leaves GONE.
        loadingTextView.visibility = View.VISIBLE
        loadingTextView.text = text
    }

    fun setFailed(message: String) {
        state = LoadingState.FAILED
        cancelAnimations()
        visibility = View.VISIBLE
        animate().alpha(1f).setDuration(200).setListener(null).start()
        if (compact) {
            // Compact setLoading set the text GONE, so it must be made visible before it can fade
            // in.
            loadingTextView.visibility = View.VISIBLE
        }
        loadingTextView.text = message
        loadingTextView.animate().alpha(1f).setDuration(200).start()
        iconView.animate().alpha(1f).setDuration(200).start()
        // A null retry listener here leaves the failed view without a retry action.
        setOnClickListener(retryClickListener)
        spinner?.showError()
    }

    fun toggleLoading() {
        setLoading(!loading)
    }

    enum class LoadingState {
        LOADING, FAILED, LOADED
    }

}
