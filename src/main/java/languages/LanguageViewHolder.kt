/*
 * A row in the language list: bind shows the LanguageSpec name and shows a check mark only when
 * its id equals TagDisplayConfig.currentConfig.id, and a tap passes that id to onLanguagePicked.
 */
package languages

import android.view.View
import com.netease.buff.databinding.LanguageItemBinding
import app.like.TagDisplayConfig
import app.paging.PagingViewHolder
import com.netease.buff.settings_preferences.model.LanguageSpec
import extensions.setDebouncedClickListener

class LanguageViewHolder(val binding: LanguageItemBinding, onLanguagePicked: (String) -> Unit) : PagingViewHolder<LanguageSpec>(binding.root) {

    init {
        binding.root.setDebouncedClickListener {
            // Reads data when the tap happens, so the id comes from the most recent bind.
            onLanguagePicked(data.id)
        }
    }

    private lateinit var data: LanguageSpec

    override fun bind(dataPosition: Int, item: LanguageSpec) {
        data = item
        binding.checkIcon.visibility = if (item.id == TagDisplayConfig.currentConfig.id) View.VISIBLE else View.GONE
        binding.titleView.text = item.name
    }
}
