package app.popup.menu

import android.content.Context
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

    private class PopupListAdapter<T>(private val context: Context, private val bind: (PopupItem, data: T?, dismiss: () -> Unit) -> Unit, private val window: PopupWindow,
                                      private val items: List<PopupItem>, private val payload: T?) : RecyclerView.Adapter<PopupViewHolder<T>>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PopupViewHolder<T> {
            val view = ChoiceItemBinding.inflate(LayoutInflater.from(context), parent, false)
            // Every row gets a callback that closes the shared window, so the bind lambda can
            // close the menu after a choice.
            return PopupViewHolder(view, bind) { window.dismiss() }
        }

        override fun onBindViewHolder(holder: PopupViewHolder<T>, position: Int) {
            // Every row receives the same payload, which may be null.
            holder.bind(items[position], payload)
        }

        override fun getItemCount(): Int {
            return items.size
        }
    }

}
