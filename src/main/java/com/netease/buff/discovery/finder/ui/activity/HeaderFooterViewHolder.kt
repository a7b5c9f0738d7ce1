/*
 * Configures a header or footer cell of a match strip: applyMargins chooses, from the location
 * string given at construction, which callback action a debounced click fires and which side gets
 * a 4dp margin.
 */
package com.netease.buff.discovery.finder.ui.activity

import androidx.recyclerview.widget.RecyclerView
import com.netease.buff.databinding.ItemMatchSideBinding
import util.dpToPx
import extensions.setDebouncedClickListener

internal class HeaderFooterViewHolder(private val binding: ItemMatchSideBinding,
                                      private val contract: MatchListAdapter.Callback?, private val locationType: String
) : RecyclerView.ViewHolder(binding.root) {
  companion object {
    const val HEADER = "header"
    const val FOOTER = "footer"
  }

  fun applyMargins() {
    // The cast needs the root to already carry RecyclerView.LayoutParams, so call this once the
    // view sits in a RecyclerView; any other params type throws ClassCastException.
    val params = binding.root.layoutParams as RecyclerView.LayoutParams
    when (locationType) {
      HEADER -> {
        binding.root.setDebouncedClickListener {
          contract?.onPrimaryAction()
        }
        // The header gets its 4dp on the right and the footer on the left, so each keeps a gap
        // from the matches beside it.
        params.setMargins(0, 0, binding.root.context.resources.dpToPx(4), 0)
      }

      FOOTER -> {
        binding.root.setDebouncedClickListener {
          contract?.onSecondaryAction()
        }
        params.setMargins(binding.root.context.resources.dpToPx(4), 0, 0, 0)
      }
    }
    binding.root.layoutParams = params
  }
}
