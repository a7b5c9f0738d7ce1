package emojiinput

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.emoji.request.EmojiListRequest
import app.endpoints.OkResult
import com.bumptech.glide.Glide
import com.netease.buff.emoji.model.EmojiItem
import com.netease.buff.emoji.network.response.EmojiListResponse
import emojiconfig.EmojiMode
import kotlinx.coroutines.launch

/**
 * The emoji panel of an editor: a grid of the emojis offered in a mode, loaded once [setup] names
 * the mode; a tap hands the emoji to the editor.
 */
class EmojiSelectorView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    /** An emoji picked from the panel. */
    class SelectedEmoji(val url: String, val isGif: Boolean, val isSticker: Boolean, val name: String?)

    private val items = mutableListOf<SelectedEmoji>()

    private var onSelected: ((SelectedEmoji) -> Unit)? = null

    private val cellSize = (48 * resources.displayMetrics.density).toInt()

    private val list = RecyclerView(context).apply {
        layoutManager = GridLayoutManager(context, COLUMNS)
        adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
                object : RecyclerView.ViewHolder(ImageView(parent.context).apply {
                    layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, cellSize)
                    scaleType = ImageView.ScaleType.FIT_CENTER
                }) {}

            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                val emoji = items[position]
                val view = holder.itemView as ImageView
                Glide.with(view).load(emoji.url).into(view)
                view.setOnClickListener { onSelected?.invoke(emoji) }
            }

            override fun getItemCount(): Int = items.size
        }
    }

    init {
        addView(list, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
    }

    /** Loads the emojis of [mode] in [activity]'s scope; [onSelected] gets each one tapped. */
    fun setup(activity: AppCompatActivity, mode: EmojiMode, onSelected: (SelectedEmoji) -> Unit) {
        this.onSelected = onSelected
        activity.lifecycleScope.launch {
            val result = EmojiListRequest(1, PAGE_SIZE, mode.value, null).execute()
            if (result is OkResult) {
                show((result.data as EmojiListResponse).page.items)
            }
        }
    }

    private fun show(emojis: List<EmojiItem>) {
        items.clear()
        // An emoji without a picture can't be sent, so it isn't offered.
        emojis.forEach { emoji -> emoji.url?.let { items.add(SelectedEmoji(it, emoji.isGif, emoji.isSticker, emoji.name)) } }
        list.adapter?.notifyDataSetChanged()
    }

    private companion object {
        const val COLUMNS = 7
        const val PAGE_SIZE = 200
    }
}
