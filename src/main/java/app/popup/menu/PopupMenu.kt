/*
 * Builds a drop-down list of post actions under an anchor view. show turns each action into a
 * PopupItem with its string label and puts them in a RecyclerView inside a focusable PopupWindow.
 * A tap dismisses the window, maps the chosen item back to its action and calls the caller's
 * callback with the anchor and the payload.
 */
package app.popup.menu

import android.content.Context
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.netease.buff.R
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.PopupWindow
import androidx.recyclerview.widget.RecyclerView
import com.netease.buff.databinding.ChoiceItemBinding

object PopupMenu {

    /** The actions a post's "more" menu offers (user shows, topic posts, goods detail items). */
    enum class PostActionType {
        SHARE,
        EDIT,
        DELETE,
        REPORT,
        REMARK,
        /** Unfollow the author and drop the post from the feed. */
        FOLLOW_DELETE,
        /** Topic admins: review the post. */
        AUDIT,
        RECOMMEND,
        UNRECOMMEND,
        ALLOW_BARGAIN_CHAT,
        FORBIDDEN_BARGAIN_CHAT,
        AUCTION_CANCEL_ORDER,
        AUCTION_HELP,
        AUCTION_BILL_ORDER
    }

    /** The label of [type] in the menu. */
    private fun labelRes(type: PostActionType): Int = when (type) {
        // The when is an expression over the enum, so a new PostActionType will not compile until
        // it gets a branch here.
        PostActionType.SHARE -> R.string.post_action_share
        PostActionType.EDIT -> R.string.post_action_edit
        PostActionType.DELETE -> R.string.post_action_delete
        PostActionType.REPORT -> R.string.post_action_report
        PostActionType.REMARK -> R.string.post_action_remark
        PostActionType.FOLLOW_DELETE -> R.string.post_action_follow_delete
        PostActionType.AUDIT -> R.string.post_action_audit
        PostActionType.RECOMMEND -> R.string.post_action_recommend
        PostActionType.UNRECOMMEND -> R.string.post_action_unrecommend
        PostActionType.FORBIDDEN_BARGAIN_CHAT -> R.string.post_action_forbidden_bargain_chat
        PostActionType.ALLOW_BARGAIN_CHAT -> R.string.post_action_allow_bargain_chat
        PostActionType.AUCTION_CANCEL_ORDER -> R.string.post_action_auction_cancel_order
        PostActionType.AUCTION_HELP -> R.string.post_action_auction_help
        PostActionType.AUCTION_BILL_ORDER -> R.string.post_action_auction_bill_order
    }

    /**
     * Shows [actions] in a menu under [anchor]; choosing one closes the menu and hands [anchor], the
     * action and [payload] to [onAction].
     */
    fun <T> show(context: Context, anchor: View, actions: List<PostActionType>, payload: T, onAction: (anchorView: View, postActionType: PostActionType, item: T) -> Unit): PopupWindow {
        val list = RecyclerView(context)
        list.layoutManager = LinearLayoutManager(context)
        val window = PopupWindow(list, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)
        // Built in the same order as actions, so an index into items is also an index into
        // actions.
        val items = actions.map { PopupItem(context.getString(labelRes(it))) }
        list.adapter = PopupListAdapter<T>(context, { item, data, dismiss ->
            dismiss()
            @Suppress("UNCHECKED_CAST")
            onAction(anchor, actions[items.indexOf(item)], data as T)
        }, window, items, payload)
        // Opens the window just below the anchor.
        window.showAsDropDown(anchor)
        // Returned so the caller can also close the menu itself.
        return window
    }

    private class PopupListAdapter<T>(private val context: Context, private val bind: (PopupItem, data: T?, dismiss: () -> Unit) -> Unit, private val window: PopupWindow,
                                      private val items: List<PopupItem>, private val payload: T?) : RecyclerView.Adapter<PopupViewHolder<T>>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PopupViewHolder<T> {
            val view = ChoiceItemBinding.inflate(LayoutInflater.from(context), parent, false)
            // Each holder receives the shared callback and a lambda that closes this adapter's
            // window.
            return PopupViewHolder(view, bind) { window.dismiss() }
        }

        override fun onBindViewHolder(holder: PopupViewHolder<T>, position: Int) {
            // Every row gets the same payload. Only the item differs from row to row.
            holder.bind(items[position], payload)
        }

        override fun getItemCount(): Int {
            return items.size
        }
    }

}
