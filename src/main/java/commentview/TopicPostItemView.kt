package commentview

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.netease.buff.R
import com.netease.buff.comment_reply.model.CommentDisplay
import com.netease.buff.core.PersistentConfig
import com.netease.ps.sly.candy.view.ProgressButton
import comment.CommentsRequest.SortOrder
import ui.dialog.HighlightTextFormatter

/**
 * A comment under a topic post: its author, text and time, and the delete button of the viewer's
 * own comment. Above the first comment it shows the number of comments and their sort order; a tap
 * on the order opens the sort menu of [sortContract]. [hasTopic] is true for a post of an
 * anonymous topic, whose comments don't show their author.
 */
class TopicPostItemView(context: Context, private val hasTopic: Boolean = false) : LinearLayout(context) {

    /** The order the comments are listed in, and the menu that changes it. */
    interface SortContract {
        val sortOrder: SortOrder
        fun onSortIdSelected(id: String)
        fun showSortMenu(anchor: TextView)
    }

    var sortContract: SortContract? = null

    private val padding = (16 * resources.displayMetrics.density).toInt()

    private val countView = TextView(context)

    private val sortView = TextView(context).apply {
        gravity = Gravity.CENTER_VERTICAL or Gravity.END
        minHeight = resources.getDimensionPixelSize(R.dimen.social_tap_room)
        setPaddingRelative(padding, 0, 0, 0)
        setOnClickListener { sortContract?.showSortMenu(this) }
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
            addView(contentView)
            addView(LinearLayout(context).apply {
                orientation = HORIZONTAL
                gravity = Gravity.CENTER_VERTICAL
                addView(timeView, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
                addView(deleteButton, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
            })
        }
        addView(body, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
    }

    /** Shows the number of comments above this one; null hides the count and the sort order. */
    fun setCommentCount(count: Long?) {
        sectionRow.visibility = if (count == null) View.GONE else View.VISIBLE
        if (count != null) {
            countView.text = context.getString(R.string.comments_count, HighlightTextFormatter.formatCount(count))
        }
    }

    /** Shows the sort order of the comments; null hides it. */
    fun setSortOrder(order: SortOrder?) {
        sortView.visibility = if (order == null) View.GONE else View.VISIBLE
        if (order != null) {
            sortView.text = context.getString(order.titleRes)
        }
    }

    fun render(item: CommentDisplay) {
        val comment = item.comment
        authorView.visibility = if (hasTopic) View.GONE else View.VISIBLE
        authorView.text = comment.author.nickname
        contentView.text = comment.content
        timeView.text = HighlightTextFormatter.formatTime(context, comment.created)
        deleteButton.reset()
        deleteButton.visibility = if (comment.author.id == PersistentConfig.user?.id) View.VISIBLE else View.GONE
    }
}
