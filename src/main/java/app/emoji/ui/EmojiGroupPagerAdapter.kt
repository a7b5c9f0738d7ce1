/*
 * Pages emoji groups, with one EmojiPanelFragment per group built from the adapter's mode and that
 * group's id. updateGroups replaces the whole list and refreshes every page. Each fragment
 * forwards picks to onItemClick, which is read at the moment of each pick, so the listener may be
 * set after pages exist.
 */
package app.emoji.ui

import emoji.panel.EmojiPanelFragment

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter

import android.annotation.SuppressLint

import com.netease.buff.emoji.model.EmojiGroup
import com.netease.buff.emoji.model.EmojiItem

class EmojiGroupPagerAdapter(activity: FragmentActivity, val mode: String) : FragmentStateAdapter(activity) {

    private val groups = mutableListOf<EmojiGroup>()

    var onItemClick: ((EmojiItem) -> Unit)? = null

    override fun createFragment(position: Int): Fragment {
        return EmojiPanelFragment.newInstance(mode, groups[position].getGroupId()).apply {
            onEmojiSelected = {
                onItemClick?.invoke(it)
            }
        }
    }

    override fun getItemCount(): Int {
        return groups.size
    }

    /**
     * getItemId and containsItem share itemIdOf, so FragmentStateAdapter can keep a group's
     * fragment when updateGroups brings back the same group ids.
     */
    override fun getItemId(position: Int): Long {
        return itemIdOf(groups[position])
    }

    override fun containsItem(itemId: Long): Boolean {
        return groups.any { itemIdOf(it) == itemId }
    }

    private fun itemIdOf(group: EmojiGroup): Long {
        return group.getGroupId().hashCode().toLong()
    }

    @SuppressLint("NotifyDataSetChanged")
    fun updateGroups(item: List<EmojiGroup>) {
        groups.clear()
        groups.addAll(item)
        notifyDataSetChanged()
    }

}
