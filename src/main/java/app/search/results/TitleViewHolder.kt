/*
 * Shows a HeaderItem's title in the root text view. setTitle is public, so the title can also be
 * set without an item.
 */
package app.search.results

import app.scan.model.ListItem
import com.netease.buff.databinding.TitleBinding

/**
 * 标题文本视图
 */
class TitleViewHolder(val binding: TitleBinding) : SearchResultViewHolder(binding.root) {

    override fun bind(searchResultItem: ListItem) {
        (searchResultItem as? ListItem.HeaderItem)?.let {
            setTitle(it.title)
        }
    }

    fun setTitle(title: CharSequence) {
        binding.root.text = title
    }
}
