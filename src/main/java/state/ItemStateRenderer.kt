package state

import android.text.SpannableStringBuilder
import app.badge.TextBadgeDrawable
import app.evdenia.review.EvdeNiaReviewTouchHelper
import com.netease.buff.market.view.goodsList.GoodsItemFullWidthView
import extensions.appendWithSpan
import span.DrawableSpan

/** Shows the state of a selling row's item beside its name, on the row's badge line. */
object ItemStateRenderer {

    /**
     * Shows [statusText] (else the item's [states]) on [goodsView]'s badge line. While [badge] is
     * visible (the item is under review) the text is drawn inside it, and a tap on it explains
     * [reason]; no text hides the line.
     */
    fun render(goodsView: GoodsItemFullWidthView, statusText: String?, badge: TextBadgeDrawable, states: List<String>, reason: RenderReason) {
        val text = statusText?.takeIf { it.isNotBlank() } ?: states.joinToString(" ").takeIf { it.isNotBlank() }
        val shownBadge = badge.takeIf { it.isVisible && text != null }
        if (text == null) {
            goodsView.setBadge(null)
        } else if (shownBadge != null) {
            shownBadge.setText(text)
            goodsView.setBadge(SpannableStringBuilder().appendWithSpan(" ", DrawableSpan(shownBadge)))
        } else {
            goodsView.setBadge(text)
        }
        EvdeNiaReviewTouchHelper.bindTouchListener(goodsView.binding.goodsBadge, shownBadge, reason)
    }
}
