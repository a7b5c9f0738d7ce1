/*
 * Watches global layouts of an activity's content view to tell when the soft keyboard opens or
 * closes. It reports each change to an optional listener and, if asked, resizes that view.
 * Construction registers the layout listener at once. The first layout pass records the view's
 * normal height, and each later pass compares the window's visible height with the root view
 * height. stop must be called to detach it.
 */
package ui.dialog

import android.app.Activity
import android.graphics.Rect
import android.view.View
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import com.netease.buff.core.BuffActivity

/**
 * The activity's content frame must already hold its layout as first child, with FrameLayout
 * layout params, before this is built, since that child and its params are read during
 * construction.
 */
class KeyboardHeightHelper(private val activity: Activity, private val needAutoAdjustResize: Boolean, private val onKeyboardLayoutListener: KeyboardListener?) {
    private var isReady = true
    private var normalHeight: Int = 0
    private var lastVisibleHeight: Int = 0

    private val statusBarHeight = Factory.getStatusBarHeight(this.activity)
    private val contentView = (this.activity.findViewById<View>(android.R.id.content) as FrameLayout).getChildAt(0)

    /**
     * The first callback records the content height before any keyboard appears; that height is
     * restored when the keyboard hides.
     */
    private val globalLayoutListener by lazy {
        ViewTreeObserver.OnGlobalLayoutListener {
            if (isReady) {
                normalHeight = contentView.height
                isReady = false
            }
            adjustForKeyboard()
        }
    }
    private val contentLayoutParams = this.contentView.layoutParams as FrameLayout.LayoutParams

    init {
        this.contentView.viewTreeObserver.addOnGlobalLayoutListener(this.globalLayoutListener)
    }

    private fun getVisibleHeight(): Int {
        val r = Rect()
        this.contentView.getWindowVisibleDisplayFrame(r)
        return r.bottom - r.top
    }

    private fun adjustForKeyboard() {
        val visibleHeight = getVisibleHeight()
        // Only a change in visible height triggers work, so repeated layouts, including those
        // caused by requestLayout below, don't report twice.
        if (visibleHeight != this.lastVisibleHeight) {
            val rootViewHeight = this.contentView.rootView.height
            val keyboardHeight = rootViewHeight - visibleHeight
            // Losing more than a quarter of the root height is taken as the keyboard being shown
            if (keyboardHeight > rootViewHeight / 4) {
                // Example: root 2000 and visible 1200 give a keyboard of 800, above 500, so it
                // counts as shown and the content becomes 1200 plus the status bar height, such as
                // 1260 with a 60 pixel bar.
                val newHeight = (rootViewHeight - keyboardHeight) + this.statusBarHeight
                this.onKeyboardLayoutListener?.onKeyboardChanged(true, keyboardHeight)
                if (this.needAutoAdjustResize) {
                    this.contentLayoutParams.height = newHeight
                    this.contentView.requestLayout()
                }
            } else {
                val newHeight = this.normalHeight
                this.onKeyboardLayoutListener?.onKeyboardChanged(false, keyboardHeight)
                if (this.needAutoAdjustResize) {
                    this.contentLayoutParams.height = newHeight
                    this.contentView.requestLayout()
                }
            }
            this.lastVisibleHeight = visibleHeight
        }
    }

    /**
     * Detaches the layout listener; callbacks and resizing stop after this.
     */
    fun stop() {
        this.contentView.viewTreeObserver.removeOnGlobalLayoutListener(this.globalLayoutListener)
    }

    interface KeyboardListener {
        fun onKeyboardChanged(isActive: Boolean, keyboardHeight: Int)
    }

    companion object Factory {
        fun create(activity: BuffActivity, needAutoAdjustResize: Boolean, onKeyboardLayoutListener: KeyboardListener?): KeyboardHeightHelper = KeyboardHeightHelper(activity, needAutoAdjustResize, onKeyboardLayoutListener)

        /** Same as [create]. */
        fun attach(activity: BuffActivity, needAutoAdjustResize: Boolean, onKeyboardLayoutListener: KeyboardListener?): KeyboardHeightHelper = create(activity, needAutoAdjustResize, onKeyboardLayoutListener)

        /** Same as [create]. */
        fun observe(activity: BuffActivity, needAutoAdjustResize: Boolean, onKeyboardLayoutListener: KeyboardListener?): KeyboardHeightHelper = create(activity, needAutoAdjustResize, onKeyboardLayoutListener)

        /**
         * Looks up the platform's status_bar_height dimension by name and returns it in pixels.
         */
        fun getStatusBarHeight(activity: Activity): Int {
            val resId = activity.resources.getIdentifier("status_bar_height", "dimen", "android")
            return activity.resources.getDimensionPixelSize(resId)
        }
    }
}
