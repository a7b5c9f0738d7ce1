/*
 * Renders the footer row of a paged list, either as a spinner, a failure message with retry, a
 * login prompt or an end-of-list text. The constructor's orientation picks one of two inflated
 * layouts, and both child views resolve from that same layout. Each show method first records a
 * State and then updates the loading view and end text to match. The boolean properties read only
 * that recorded state, so callers can query the footer without inspecting its views.
 */
package com.netease.buff.widget.adapter.paging

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.netease.buff.widget.view.BuffLoadingView
import com.netease.buff.databinding.HorizontalFooterBinding
import com.netease.buff.databinding.VerticalFooterBinding
import extensions.hide
import extensions.inflater
import extensions.show

/**
 * Orientation is fixed at construction and is not stored; only the matching binding is ever
 * inflated.
 */
class FooterView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0, orientation: Int = LinearLayout.VERTICAL) : ConstraintLayout(context, attrs, defStyle) {

    enum class State {
        LOADING, FAILED, LOGIN_REQUIRED, ENDED, LOADED
    }

    private val horizontalBinding by lazy {
        HorizontalFooterBinding.inflate(inflater, this)
    }

    private val verticalBinding by lazy {
        VerticalFooterBinding.inflate(inflater, this)
    }

    /**
     * Resolved lazily from the binding chosen by orientation, so it reads the layout already
     * inflated in init.
     */
    val endView: TextView by lazy {
        if (orientation == LinearLayout.HORIZONTAL) horizontalBinding.endView else verticalBinding.endView
    }

    val loadingFooterView: BuffLoadingView by lazy {
        if (orientation == LinearLayout.HORIZONTAL) horizontalBinding.loadingView else verticalBinding.loadingView
    }

    /**
     * Starts as LOADING, which is what loading reports before any show method runs.
     */
    private var state: State = State.LOADING

    init {
        // Touching the matching binding here inflates it during construction. Horizontal wraps
        // width and fills height, vertical fills width and wraps height.
        layoutParams = if (orientation == LinearLayout.HORIZONTAL) {
            horizontalBinding
            LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT)
        } else {
            verticalBinding
            LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        }
    }

    /**
     * The end text is shown only in the ENDED state; every other show method hides it.
     */
    fun showEnded() {
        state = State.ENDED
        loadingFooterView.hideLoadingAnimated()
        endView.show()
    }

    fun showFailed(msg: String) {
        state = State.FAILED
        loadingFooterView.setFailed(msg)
        endView.hide()
    }

    fun showLoading() {
        state = State.LOADING
        loadingFooterView.retry()
        endView.hide()
    }

    fun showLoginRequired() {
        state = State.LOGIN_REQUIRED
        loadingFooterView.showLoginPrompt()
        endView.hide()
    }

    fun setEndText(content: String) {
        endView.text = content
    }

    /**
     * Forwards the listener to the loading view, which owns the retry control.
     */
    fun setOnRetry(listener: Runnable) {
        loadingFooterView.setOnRetryListener(listener)
    }

    /**
     * In a staggered grid the footer is forced to span every column; params of any other type pass
     * through unchanged.
     */
    override fun setLayoutParams(params: ViewGroup.LayoutParams?) {
        (params as? StaggeredGridLayoutManager.LayoutParams)?.isFullSpan = true
        super.setLayoutParams(params)
    }

    val ended: Boolean
        get() = state == State.ENDED

    val failed: Boolean
        get() = state == State.FAILED

    val loaded: Boolean
        get() = state == State.LOADED

    val loading: Boolean
        get() = state == State.LOADING

    val loginRequired: Boolean
        get() = state == State.LOGIN_REQUIRED

}
