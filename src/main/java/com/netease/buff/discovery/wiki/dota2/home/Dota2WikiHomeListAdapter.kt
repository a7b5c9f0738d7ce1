package com.netease.buff.discovery.wiki.dota2.home

import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import res.DimenResources

/**
 * The side list of the Dota 2 wiki's home: one row per [Item]; a tap hands the item to [onPick].
 */
class Dota2WikiHomeListAdapter(
    private val items: List<Item>,
    private val onPick: (Item) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * A side-list entry: its [name] and the [url] that keys its heroes in
     * [com.netease.buff.discovery.wiki.dota2.network.response.Dota2WikiResponse.Dota2Wiki.heroes].
     */
    data class Item(val name: String, val url: String)

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val padding = parent.resources.getDimensionPixelSize(DimenResources.padding)
        return object : RecyclerView.ViewHolder(TextView(parent.context).apply { setPadding(padding, padding, padding, padding) }) {}
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]
        (holder.itemView as TextView).text = item.name
        holder.itemView.setOnClickListener { onPick(item) }
    }
}
