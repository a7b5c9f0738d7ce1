package emojiinput

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import app.emoji.request.EmojiCategoryRequest
import app.emoji.ui.EmojiGroupPagerAdapter
import app.endpoints.OkResult
import com.netease.buff.databinding.EmojiGroupItemBinding
import com.netease.buff.emoji.model.EmojiGroup
import emoji.panel.EmojiGroupViewHolder
import emojiconfig.EmojiMode
import kotlinx.coroutines.launch

/**
 * The emoji panel of an editor: the emoji groups offered in a mode (loaded once [setup] names the
 * mode), each a page of [emoji.panel.EmojiPanelFragment] in a pager, with a tab a group below it; a
 * tapped emoji goes to the editor.
 */
class EmojiSelectorView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    /** An emoji picked from the panel. */
    class SelectedEmoji(val url: String, val isGif: Boolean, val isSticker: Boolean, val name: String?, val isBlurred: Boolean, val isNsfw: Boolean)

    private val groups = mutableListOf<EmojiGroup>()

    private val pager = ViewPager2(context).apply { id = generateViewId() }

    private val tabHolders = mutableListOf<EmojiGroupViewHolder>()

    private val tabs = RecyclerView(context).apply {
        layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        adapter = object : RecyclerView.Adapter<EmojiGroupViewHolder>() {
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EmojiGroupViewHolder {
                val binding = EmojiGroupItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
                binding.root.layoutParams = RecyclerView.LayoutParams(tabSize, tabSize)
                return EmojiGroupViewHolder(binding).also { holder ->
                    holder.onSelected = { pager.currentItem = it }
                    tabHolders += holder
                }
            }

            override fun onBindViewHolder(holder: EmojiGroupViewHolder, position: Int) {
                holder.bind(position, groups[position])
                holder.updateSelection(position == pager.currentItem)
            }

            override fun getItemCount(): Int = groups.size
        }
    }

    private val tabSize = (40 * resources.displayMetrics.density).toInt()

    init {
        orientation = VERTICAL
        addView(pager, LayoutParams(LayoutParams.MATCH_PARENT, (120 * resources.displayMetrics.density).toInt()))
        addView(tabs, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        pager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                tabHolders.forEach { it.updateSelection(it.bindingAdapterPosition == position) }
            }
        })
    }

    /** Loads the emoji groups of [mode] in [activity]; [onSelected] gets each emoji tapped. */
    fun setup(activity: AppCompatActivity, mode: EmojiMode, onSelected: (SelectedEmoji) -> Unit) {
        val pagerAdapter = EmojiGroupPagerAdapter(activity, mode.value)
        // An emoji without a picture can't be sent, so it isn't handed on.
        pagerAdapter.onItemClick = { emoji -> emoji.url?.let { onSelected(SelectedEmoji(it, emoji.isGif, emoji.isSticker, emoji.name, emoji.isBlurred, emoji.isNsfw)) } }
        pager.adapter = pagerAdapter
        activity.lifecycleScope.launch {
            val result = EmojiCategoryRequest(mode.value).execute()
            if (result is OkResult) {
                groups.clear()
                groups += result.data.data.items
                pagerAdapter.updateGroups(groups)
                tabs.adapter?.notifyDataSetChanged()
            }
        }
    }
}
