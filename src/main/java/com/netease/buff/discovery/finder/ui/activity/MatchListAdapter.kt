/*
 * Lists matches with a header row before them and a footer row after them. The item count, the
 * view type and the binding all offset positions by one to make room for the header. The optional
 * callback goes only to the header and footer holders. `updateMatches` swaps the list and redraws
 * every row.
 */
package com.netease.buff.discovery.finder.ui.activity

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.netease.buff.discovery.match.model.Match
import com.netease.buff.databinding.ItemMatchBinding
import com.netease.buff.databinding.ItemMatchSideBinding
import util.layoutInflater

class MatchListAdapter(private val callback: Callback? = null): RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    interface Callback {
        fun onPrimaryAction()
        fun onSecondaryAction()
    }

    var matches: List<Match> = listOf()
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            // The header (0) and footer (2) use the same layout and differ only in the label
            // passed in; 1 is a match row.
            0 -> {
                val h = ItemMatchSideBinding.inflate(parent.layoutInflater, parent, false)
                HeaderFooterViewHolder(h, callback, "header")
            }

            1 -> {
                val h = ItemMatchBinding.inflate(parent.layoutInflater, parent, false)
                MatchViewHolder(h)
            }

            2 -> {
                val h = ItemMatchSideBinding.inflate(parent.layoutInflater, parent, false)
                HeaderFooterViewHolder(h, callback, "footer")
            }

            else -> error("unknown viewType: $viewType")
        }
    }

    fun updateMatches(newData: List<Match>) {
        matches = newData
        notifyDataSetChanged()
    }

    // empty -> 0
    // have data -> matches.size + 2 (header + footer)
    override fun getItemCount(): Int {
        return if (matches.isEmpty()) {
            0
        }
        else {
            matches.size + 2
        }
    }

    /**
     * This relies on `getItemCount` returning matches.size + 2. With 3 matches, position 0 gives 0
     * (header), positions 1 to 3 give 1, and position 4 gives 2 (footer).
     */
    override fun getItemViewType(position: Int): Int {
        return if (position > matches.size) {
            2
        } else if (position > 0) {
            1
        } else {
            0
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is HeaderFooterViewHolder -> {
                // Header and footer rows receive no match data.
                holder.applyMargins()
            }

            is MatchViewHolder -> {
                // This keeps the index inside `matches`, and `position - 1` maps row 1 to the
                // first match.
                if (position > matches.size || position <= 0) {
                    return
                }

                val match = matches[position - 1]
                holder.bindMatch(match)
            }
        }
    }

    companion object {

    }
}
