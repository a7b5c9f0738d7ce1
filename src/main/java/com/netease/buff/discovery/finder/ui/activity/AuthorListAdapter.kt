/*
 * Shows a list of authors, each row with avatar, nickname, name color and description, and opens
 * that author's store when the row is tapped. Callers replace the whole list through setAuthors,
 * which redraws every row. Binding stores the author on its holder, so the click listener, which
 * is set once per holder, acts on whichever author is bound when the tap happens.
 */
package com.netease.buff.discovery.finder.ui.activity

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.netease.buff.news.model.Author
import com.netease.buff.databinding.ItemDiscoveryAuthorBinding
import res.Colors
import dc.nameColorRes
import navigation.StoreNavigator
import app.util.asActivity
import utils.click
import util.getColor
import util.layoutInflater

class AuthorListAdapter: RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Backs getItemCount and onBindViewHolder. It is public, so any change made outside setAuthors
     * needs its own adapter notification.
     */
    val authors: MutableList<Author> = ArrayList()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return AuthorViewHolder(ItemDiscoveryAuthorBinding.inflate(parent.layoutInflater(), parent, false))
    }

    fun setAuthors(newData: List<Author> ) {
        authors.clear()
        authors.addAll(newData)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return authors.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is AuthorViewHolder) {
            holder.bindAuthor(authors[position])
        }
    }

    class AuthorViewHolder(val binding: ItemDiscoveryAuthorBinding): RecyclerView.ViewHolder(binding.root) {
        var author: Author? = null

        init {
            // The author is read at click time, so a recycled holder opens the store of its
            // current author. Before the first bind, author is null and a tap does nothing.
            binding.root.click {
                author?.let {
                    StoreNavigator.openStore(binding.root.context.asActivity(), it.id)
                }
            }
        }

        fun bindAuthor(author: Author) {
            this.author = author
            binding.avatar.load(author.avatar, author.badge)
            binding.name.text = author.nickname
            // Falls back to Colors.authorName when there is no badge or the badge gives no name
            // color.
            binding.name.setTextColor(getColor(author.badge?.nameColorRes ?: Colors.authorName))
            binding.subtitle.text = author.description
        }
    }
}
