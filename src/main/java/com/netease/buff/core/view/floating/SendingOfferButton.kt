/*
 * A floating button the user can drag and that springs back to the nearest left or right screen
 * edge when released. The view handles its own touches. A down records the touch point and time, a
 * move past a 3 pixel slop repositions the view, and up or cancel starts the snap animation and
 * may report a click. On Android 10 and later, its bounds are excluded from system edge gestures
 * after each layout and each snap.
 */
package com.netease.buff.core.view.floating

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Rect
import android.os.Build
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.RelativeLayout
import com.netease.buff.databinding.SendingOfferButtonBinding
import display.ScreenUtils
import kotlin.math.abs
import extensions.dp
import util.layoutInflater

class SendingOfferButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : RelativeLayout(context, attrs, defStyle), View.OnTouchListener {
    //屏幕宽度
    private val screenWidth: Int by lazy {
        ScreenUtils.getScreenWidth(context)
    }
    //屏幕左右边距
    private val hToEdge = resources.dp(0).toFloat()
    //屏幕底部安全边距
    private val bottomPadding = resources.dp(120)
    //屏幕顶部安全边距
    private val topPadding = resources.dp(64)

    private var downY = 0f
    private var downX = 0f

    private var downTime = 0L
    private var upTime = 0L
    private var isDrag = false

    private val maxHOverScrollDistance: Int = resources.dp(36)

    /**
     * Exclusion rects are in the view's own coordinates, so the drawing rect covers the whole
     * button and keeps back-swipe gestures from stealing drags near the edge.
     */
    private fun updateGestureExclusion() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val rect = Rect()
            getDrawingRect(rect)

            systemGestureExclusionRects = listOf(rect)
        }
    }

    /**
     * Invoked only on up or cancel, for a press under 200 ms with no drag.
     */
    var onItemClick: ((View) -> Unit)? = null


    val binding: SendingOfferButtonBinding by lazy {
        SendingOfferButtonBinding.inflate(layoutInflater, this, true)
    }

    init {
        // Reading the lazy binding forces the layout to inflate during construction.
        val binding = binding
        setOnTouchListener(this)
    }

    /**
     * Only x is checked, against the item's on-screen left minus 36dp up to the screen width, and
     * y is unused; with the item at 900px and 36dp as 108px, x from 792 passes.
     */
    fun isWithinScreen(view: View, x: Int, y: Int): Boolean {
        // 判断新位置是否在屏幕内
        val location = IntArray(2)
        view.getLocationOnScreen(location)
        val left = location[0] - maxHOverScrollDistance
        return left <= x && x <= screenWidth
    }

    //region 回弹到屏幕边缘的动画
    private fun createFloatAnimator(propertyName: String, values: Float): Animator {
        return ObjectAnimator.ofFloat(this, propertyName, values)
    }

    fun snapToEdge() {
        val set = AnimatorSet()
        val animators = ArrayList<Animator>()
        //吸附到最近的屏幕左右边缘
        if (x >= screenWidth / 2) {
            animators.add(createFloatAnimator("X", screenWidth - width - hToEdge))
        } else if (x < screenWidth / 2) {
            animators.add(createFloatAnimator("X", hToEdge))
        }

        val displayFrame = Rect()
        getWindowVisibleDisplayFrame(displayFrame)
        //移动到屏幕底部
        if (y >= displayFrame.bottom - bottomPadding) {
            animators.add(createFloatAnimator("Y", displayFrame.bottom - bottomPadding.toFloat()))
        }
        //移动到屏幕顶部
        else if (y <= topPadding) {
            animators.add(createFloatAnimator("Y", topPadding.toFloat()))
        }

        if (animators.size > 0) {
            set.playTogether(animators)
            set.duration = 200
            set.addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {

                }

                override fun onAnimationEnd(animation: Animator) {
                    updateGestureExclusion()
                }

                override fun onAnimationCancel(animation: Animator) {

                }

                override fun onAnimationRepeat(animation: Animator) {

                }
            })
            set.start()
        }
    }
    //endregion

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        clearAnimation()
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)
        updateGestureExclusion()
    }

    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        if (event != null) {
            val rawX = event.rawX.toInt()
            val rawY = event.rawY.toInt()
            // Touches outside that horizontal band get default handling instead of dragging.
            if (!isWithinScreen(binding.floatingItemView, rawX, rawY)){
                return super.onTouchEvent(event)
            }
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    downX = event.x
                    downY = event.y
                    isDrag = false
                    downTime = System.currentTimeMillis()
                }
                MotionEvent.ACTION_MOVE -> {
                    val x = event.x
                    val y = event.y
                    // The 3 pixel slop separates a tap from a drag; after it, the view follows the
                    // raw screen position minus the grab offset.
                    if (abs(downX - x) > 3 || abs(downY - y) > 3) {
                        isDrag = true
                        val offSetX = (rawX - downX).toInt()
                        val offSetY = (rawY - downY).toInt()
                        this.x = offSetX.toFloat()
                        this.y = offSetY.toFloat()
                    }
                }
                MotionEvent.ACTION_CANCEL,
                MotionEvent.ACTION_UP -> {
                    snapToEdge()
                    downX = 0f
                    downY = 0f
                    upTime = System.currentTimeMillis()
                    // A long press or any drag past the slop never clicks.
                    if (upTime - downTime < 200 && !isDrag) {
                        onItemClick?.invoke(this)
                    }
                }
            }
            return true
        } else {
            return super.onTouchEvent(event)
        }
    }

    companion object
}
