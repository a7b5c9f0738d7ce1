/*
 * Builds a goods name with an optional leading badge and makes taps on that badge open a prompt.
 * bindGoodsName places the badge and calls bindTouchListener, whose listener passes each event to
 * handleTouch. handleTouch tests the point with isTouchInside and feeds a gesture detector, whose
 * single tap reaches handlePromptType.
 */
package app.evdenia.review

import android.content.Context
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import app.badge.TextBadgeDrawable
import com.netease.buff.R
import com.netease.buff.core.model.config.EvdeNiaConfig
import com.netease.buff.market.view.goodsList.GoodsItemFullWidthView
import extensions.appendWithSpan
import util.dpToPx
import span.DrawableSpan as BadgeImageSpan
import review.ReviewStatePromptType as SortType
import ui.dialog.DialogHelper

object EvdeNiaReviewTouchHelper {

    fun bindGoodsName(
        item: GoodsItemFullWidthView, goodsName: CharSequence,
        spanBadge: TextBadgeDrawable?, spanText: String?, promptType: SortType?,
        maxLines: Int? = null, ellipsize: TextUtils.TruncateAt = TextUtils.TruncateAt.END
    ) {
        val sb = SpannableStringBuilder()
        // The badge is added only when both a badge and non-blank text are given. Otherwise the
        // listener is cleared, so one from an earlier bind does not remain on the name view.
        if (spanBadge != null && spanText != null && !spanText.isBlank()) {
            spanBadge.setText(spanText)
            // The badge span covers a single space character. A plain space then separates it from
            // the name.
            sb.appendWithSpan(" ", BadgeImageSpan(spanBadge))
            sb.appendWithSpan(" ")
            bindTouchListener(item.getNameView(), spanBadge, promptType)
        } else {
            item.getNameView().setOnTouchListener(null)
        }
        sb.appendWithSpan(goodsName)

        item.setNameText(sb, maxLines = maxLines, ellipsize = ellipsize)
    }

    fun bindTouchListener(view: View, spanBadge: TextBadgeDrawable?, promptType: SortType?) {
        // A null badge leaves nothing to hit-test, so the listener is removed.
        if (spanBadge == null) {
            view.setOnTouchListener(null)
            return
        }

        // Scrolls are swallowed by the detector; only a single tap up triggers the prompt.
        val gestureDetector = GestureDetector(view.context, object : GestureDetector.SimpleOnGestureListener() {

            override fun onScroll(e1: MotionEvent?, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
                return true
            }

            override fun onSingleTapUp(e: MotionEvent): Boolean {
                handlePromptType(view.context, promptType)
                return true
            }
        })
        // The outset is converted from 8dp to pixels once per bind, not per event.
        val outsetPadding = view.resources.dpToPx(8)
        view.setOnTouchListener { touchedView, motionEvent ->
            handleTouch(spanBadge, outsetPadding, gestureDetector, touchedView, motionEvent)
        }
    }

    fun handleTouch(
        spanBadge: TextBadgeDrawable,
        outsetPadding: Int,
        gestureDetector: GestureDetector,
        touchedView: View,
        motionEvent: MotionEvent
    ): Boolean {
        // Every event reaches the detector, even outside the badge, so a tap sequence is tracked
        // in full. Returning true consumes events in the badge area; outside it, the view handles
        // them itself.
        val inTouchArea = isTouchInside(spanBadge, outsetPadding, motionEvent)
        gestureDetector.onTouchEvent(motionEvent)
        return inTouchArea
    }

    fun handlePromptType(context: Context, promptType: SortType?) {
        // Only LOGIN_EXPIRED opens a dialog; other types and null do nothing.
        if (promptType == SortType.LOGIN_EXPIRED) {
            showLoginExpiredDialog(context)
        }
    }

    fun showLoginExpiredDialog(context: Context) {
        // The dialog has a single confirm button that just dismisses it, and it can also be
        // cancelled.
        DialogHelper.show(
            context = context,
            title = context.getString(R.string.login_expired_title),
            message = EvdeNiaConfig.resolveReviewLoginExpiredPrompt(context.resources),
            showCancel = false,
            confirmText = context.getString(R.string.got_it),
            cancelable = true,
            onConfirm = { _, dialog -> dialog.dismiss() }
        )
    }

    // 将徽标区域向外扩展 outsetPadding 后判断触点是否落在其中
    fun isTouchInside(spanBadge: Drawable, outsetPadding: Int, motionEvent: MotionEvent): Boolean {
        // A copy is used so the negative inset grows this rectangle without touching the
        // drawable's bounds. Example: bounds (0,0,40,20) with an outset of 16px give
        // (-16,-16,56,36). Touch coordinates are truncated to ints, and the right and bottom edges
        // are excluded.
        return Rect(spanBadge.bounds).apply {
            inset(-outsetPadding, -outsetPadding)
        }.contains(motionEvent.x.toInt(), motionEvent.y.toInt())
    }
}
