/*
 * Shows a FooterItem's text in the root text view, and other item types leave the text unchanged.
 */
package app.search.results

import app.scan.model.ListItem
import com.netease.buff.databinding.TextBinding

/**
 * 文本视图
 */
class TextViewHolder(val binding: TextBinding) : SearchResultViewHolder(binding.root) {
    override fun bind(searchResultItem: ListItem) {
        (searchResultItem as? ListItem.FooterItem)?.let {
            binding.root.text = it.footerText
        }
    }
}
