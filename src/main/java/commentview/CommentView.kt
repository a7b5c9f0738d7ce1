package commentview

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.PopupMenu
import android.widget.TextView
import app.like.LikeManager
import app.like.LikeManager.LikeType
import com.netease.buff.R
import com.netease.buff.comment_reply.model.CommentDisplay
import com.netease.buff.core.PersistentConfig
import com.netease.ps.sly.candy.view.ProgressButton
import comment.CommentsRequest.SortOrder
import features.AppFeatureFlags
import router.CommentAndReplyRouter
import ui.dialog.HighlightTextFormatter

/**
 * A comment of a comments list (user shows, articles, goods): its author, text, replies count, like
 * count and time, and the delete button of the viewer's own comment. Above the first comment it
 * shows the number of comments and their sort order; a tap on the order lets the user pick another,
 * which is handed to the [SortContract]. The sell orders attached to the comment are listed under
 * its text, and a tap on them opens their list; a tap on the like count likes or unlikes the comment.
 */
class CommentView @JvmOverloads constructor(
    context: Context,
    private val allowAddSellOrder: Boolean = false
) : LinearLayout(context) {

    /** Holds the order the comments are listed in; setting it reloads the list. */
    interface SortContract {
        var sortOrder: SortOrder
    }

    private var sortContract: SortContract? = null

    private val padding = (16 * resources.displayMetrics.density).toInt()

    private val countView = TextView(context)

    private val sortView = TextView(context).apply {
        gravity = Gravity.CENTER_VERTICAL or Gravity.END
        minHeight = resources.getDimensionPixelSize(R.dimen.social_tap_room)
        setPaddingRelative(padding, 0, 0, 0)
        setOnClickListener { showSortMenu(this) }
    }

    private val sectionRow = LinearLayout(context).apply {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        setPadding(padding, 0, padding, 0)
        addView(countView, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        addView(sortView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        visibility = View.GONE
    }

    private val authorView = TextView(context)

    private val contentView = TextView(context)

    /** The stars the author gave the rated player; shown on rating comments. */
    private val ratingView = TextView(context).apply { visibility = View.GONE }

    private val sellOrdersView = TextView(context).apply {
        visibility = View.GONE
        setOnClickListener { current?.let { CommentAndReplyRouter.openRelatedSellOrders(context, it.comment.id, null, it.sellOrders) } }
    }

    /** The comment's like count; a tap likes or unlikes it (as [LikeManager] holds it). */
    val likeView = TextView(context).apply {
        gravity = Gravity.CENTER
        minHeight = resources.getDimensionPixelSize(R.dimen.social_tap_room).also { minWidth = it }
        setOnClickListener { AppFeatureFlags.requireLogin(context) { toggleLike() } }
    }

    private var current: CommentDisplay? = null

    private val repliesView = TextView(context)

    private val timeView = TextView(context)

    /** Deletes the comment; shown only on the viewer's own comments. */
    val deleteButton = ProgressButton(context).apply {
        setButtonText(context.getString(R.string.comment_delete))
    }

    init {
        orientation = VERTICAL
        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        addView(sectionRow, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        val body = LinearLayout(context).apply {
            orientation = VERTICAL
            setPadding(padding, padding / 2, padding, padding / 2)
            addView(authorView)
            addView(ratingView)
            addView(contentView)
            addView(sellOrdersView)
            addView(repliesView)
            addView(LinearLayout(context).apply {
                orientation = HORIZONTAL
                gravity = Gravity.CENTER_VERTICAL
                addView(timeView, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
                addView(likeView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
                addView(deleteButton, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
            })
        }
        addView(body, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
    }

    fun setSortContract(contract: SortContract) {
        sortContract = contract
    }

    /** Shows the number of comments above this one; null hides the count and the sort order. */
    fun setSectionCommentCount(count: Long?) {
        sectionRow.visibility = if (count == null) View.GONE else View.VISIBLE
        if (count != null) {
            countView.text = context.getString(R.string.comments_count, HighlightTextFormatter.formatCount(count))
        }
    }

    /** Shows the sort order of the comments; null hides it. */
    fun setSectionSortOrder(order: SortOrder?) {
        sortView.visibility = if (order == null) View.GONE else View.VISIBLE
        if (order != null) {
            sortView.text = context.getString(order.titleRes)
        }
    }

    /** Lists the sort orders; picking one other than the current hands it to the contract. */
    private fun showSortMenu(anchor: View) {
        val contract = sortContract ?: return
        val menu = PopupMenu(context, anchor)
        SortOrder.values().forEachIndexed { index, order ->
            menu.menu.add(0, index, index, order.titleRes)
        }
        menu.setOnMenuItemClickListener { item ->
            val order = SortOrder.values()[item.itemId]
            if (order != contract.sortOrder) {
                contract.sortOrder = order
                setSectionSortOrder(order)
            }
            true
        }
        menu.show()
    }

    fun render(item: CommentDisplay) {
        val comment = item.comment
        current = item
        // The server's like state counts until the user changes it here.
        if (LikeManager.getLike(LikeType.COMMENT, comment.id) == null) {
            LikeManager.refreshLike(LikeType.COMMENT, comment.id, comment.liked, comment.lightUpCount, showAnimation = false)
        }
        showLike()
        authorView.text = comment.author.nickname
        contentView.text = comment.content
        ratingView.visibility = if (item.showRating) View.VISIBLE else View.GONE
        ratingView.text = STAR.repeat(item.userRating.coerceAtLeast(0))
        val names = item.sellOrders.mapNotNull { it.goods?.name }
        sellOrdersView.visibility = if (names.isEmpty()) View.GONE else View.VISIBLE
        sellOrdersView.text = names.joinToString("\n")
        repliesView.visibility = if (item.replyCount > 0) View.VISIBLE else View.GONE
        repliesView.text = context.getString(R.string.comment_replies_count, HighlightTextFormatter.formatCount(item.replyCount))
        timeView.text = HighlightTextFormatter.formatTime(context, comment.created)
        deleteButton.reset()
        deleteButton.visibility = if (comment.author.id == PersistentConfig.user?.id) View.VISIBLE else View.GONE
    }

    private fun toggleLike() {
        val id = current?.comment?.id ?: return
        LikeManager.setLiked(LikeType.COMMENT, id, LikeManager.getLike(LikeType.COMMENT, id)?.isLiked != true, syncToServer = true)
        showLike()
    }

    private fun showLike() {
        val state = current?.let { LikeManager.getLike(LikeType.COMMENT, it.comment.id) }
        likeView.isSelected = state?.isLiked == true
        likeView.setCompoundDrawablesRelativeWithIntrinsicBounds(if (likeView.isSelected) R.drawable.ic_liked else R.drawable.ic_like, 0, 0, 0)
        likeView.text = HighlightTextFormatter.formatCount(state?.count ?: 0L)
    }

    private companion object {
        const val STAR = "\u2605"
    }
}
