/*
 * Builds a discovery header that puts ranked topics, a tappable section title and announcements
 * into one two-column RecyclerView grid. The inner adapter orders items as all topics first, then
 * a single section title, then all announcements. When there are no topics, only announcements are
 * listed. The grid asks the adapter for each position's span size, and view types, bind indexes
 * and span sizes all follow that same ordering. Topic taps go to the launchTopicDetail callback,
 * announcement taps open their jump entry, and the section title opens the post router.
 */
package com.netease.buff.topic.view

import android.content.Context
import android.text.SpannableStringBuilder
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.netease.buff.core.model.jumper.Entry
import com.netease.buff.topic.model.Topic
import com.netease.buff.topic.model.TopicAnnouncementItem
import com.netease.buff.databinding.AnnouncementItemBinding
import com.netease.buff.databinding.DiscoveryTopicHeaderBinding
import com.netease.buff.databinding.TopicItemBinding
import com.netease.buff.R
import app.listing.router.PostRouter
import sort.TopicSort
import android.text.style.DynamicDrawableSpan
import span.DrawableSpan
import util.launchable
import extensions.activity
import extensions.appendSpanned
import util.getColor
import util.getDrawable
import util.getString
import extensions.hide
import util.layoutInflater
import util.prepared
import extensions.setOnClick
import extensions.show

class DiscoveryTopicHeaderView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : LinearLayoutCompat(context, attrs, defStyleAttr) {
    /**
     * Inflating with attachToRoot true adds the header layout as children of this view. The first
     * access is in init, so inflation happens during construction.
     */
    private val binding by lazy { DiscoveryTopicHeaderBinding.inflate(LayoutInflater.from(context), this, true) }
    private val adapter by lazy { TopicAdapter() }
    private val layoutManager by lazy {
        GridLayoutManager(context, 2, RecyclerView.VERTICAL, false).apply {
            spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                // The adapter's kind constants double as span counts: kind 2 fills both columns
                // and kind 1 fills one.
                override fun getSpanSize(position: Int): Int = this@DiscoveryTopicHeaderView.adapter.itemKindAt(position)
            }
        }
    }

    init {
        binding.list.adapter = adapter
        binding.list.layoutManager = layoutManager
    }

    /**
     * This is set by the owner; while it is null, tapping a topic does nothing.
     */
    var launchTopicDetail: ((topicId: String) -> Unit)? = null

    inner class AnnouncementHolder(private val binding: AnnouncementItemBinding) : RecyclerView.ViewHolder(binding.root) {
        /**
         * The click listener is set once in init and acts on whichever announcement was bound
         * last. A click before any bind does nothing.
         */
        private var announcement: TopicAnnouncementItem? = null

        fun bind(data: TopicAnnouncementItem) {
            this.announcement = data

            binding.content.text = data.text
        }

        init {
            binding.root.setOnClick {
                announcement?.entry?.let { jumpEntry ->
                    if (jumpEntry.type == Entry.Type.WEB.value) {
                        Entry.fromUrl(jumpEntry.url ?: "").let {
                            (it ?: jumpEntry).open(binding.root.context.launchable)
                        }
                    } else {
                        jumpEntry.open(binding.root.context.launchable)
                    }
                }
            }
        }
    }

    inner class TopicHolder(private val binding: TopicItemBinding) : RecyclerView.ViewHolder(binding.root) {
        /**
         * This is set in bind before the row is shown, and the click listener registered in init
         * reads it.
         */
        private lateinit var data: Topic

        fun bind(pos: Int, data: Topic) {
            this.data = data
            binding.title.setTextColor(getColor(R.color.itemTextColor))
            // pos is the 1-based rank from onBindViewHolder, so the first topic reads as "1 "
            // followed by its title.
            binding.title.text = SpannableStringBuilder().apply {
                appendSpanned(pos.toString())
                appendSpanned(" ")
                appendSpanned(data.title)
            }

            (data.sortValue?.let { sortTypeValue ->
                TopicSort.values().firstOrNull { it.value == sortTypeValue }
            }).let {
                val tagDrawable = when (it) {
                    TopicSort.HOT -> {
                        binding.root.getDrawable(R.drawable.ic_topic_hot_tag)
                    }
                    TopicSort.NEW -> {
                        binding.root.getDrawable(R.drawable.ic_topic_new_tag)
                    }
                    else -> {
                        null
                    }
                }
                // The tag view is shown only when a drawable remains after prepared(). Otherwise
                // it is hidden, which also clears a tag left over from an earlier bind of a reused
                // row.
                tagDrawable.prepared()?.let {
                    binding.tag.show()
                    binding.tag.setImageDrawable(it)
                } ?: binding.tag.hide()
            }
        }

        init {
            binding.root.setOnClick {
                launchTopicDetail?.invoke(data.id)
            }
        }
    }

    inner class SectionTitleHolder(private val binding: TopicItemBinding) : RecyclerView.ViewHolder(binding.root) {
        fun bindTitle() {
            binding.title.setTextColor(getColor(R.color.titleTextColor))
            binding.title.text = SpannableStringBuilder().apply {
                // A single space carries the drawable span so the icon sits centered before the
                // title text.
                appendSpanned(" ", DrawableSpan(binding.root.getDrawable(R.drawable.audit_icon_discuss), DynamicDrawableSpan.ALIGN_CENTER))
                appendSpanned(" ")
                appendSpanned(getString(R.string.audit_type_title))
            }
        }

        init {
            binding.root.setOnClick {
                PostRouter.start(binding.root.context.activity)
            }
        }
    }

    private inner class TopicAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        /**
         * The adapter reads these lists directly for counts and binding. After they change, the
         * adapter must be notified before the grid shows the new contents.
         */
        internal val topics = mutableListOf<Topic>()
        internal val announcements = mutableListOf<TopicAnnouncementItem>()

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
                when (viewType) {
                    ITEM_KIND_TOPIC_TITLE -> SectionTitleHolder(TopicItemBinding.inflate(parent.layoutInflater, parent, false))
                    ITEM_KIND_ANNOUNCEMENT -> AnnouncementHolder(AnnouncementItemBinding.inflate(parent.layoutInflater, parent, false))
                    else -> TopicHolder(TopicItemBinding.inflate(parent.layoutInflater, parent, false))
                }

        // Span size of the item at the given position in the grid.
        fun itemKindAt(position: Int): Int {
            // Positions up to and including topics.size (the topics plus the section title) get
            // one column. Later positions, or every position when there are no topics, get two.
            // With 3 topics and 2 announcements, positions 0 to 3 span 1 and positions 4 and 5
            // span 2.
            return if (topics.isEmpty() || position > topics.size) {
                ITEM_KIND_ANNOUNCEMENT
            } else {
                ITEM_KIND_TOPIC_TITLE
            }
        }

        override fun getItemCount(): Int {
            // One extra item is counted for the section title, which exists only when there are
            // topics.
            return if (topics.isEmpty()) announcements.size else topics.size + 1 + announcements.size
        }

        override fun getItemViewType(position: Int): Int {
            return if (topics.isEmpty()) {
                ITEM_KIND_ANNOUNCEMENT
            } else {
                when {
                    position < topics.size -> ITEM_KIND_TOPIC
                    position == topics.size -> ITEM_KIND_TOPIC_TITLE
                    else -> ITEM_KIND_ANNOUNCEMENT
                }
            }
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            var pos = position
            when (holder) {
                is SectionTitleHolder -> {
                    holder.bindTitle()
                }
                is TopicHolder -> {
                    // Topic rows come first, so the adapter position indexes topics directly. It
                    // is shifted by one for the displayed rank.
                    holder.bind(pos + 1, topics[pos])
                }
                is AnnouncementHolder -> {
                    if (!topics.isEmpty()) {
                        // This skips past the topics and the section title: with 3 topics,
                        // position 4 maps to announcement 0.
                        pos -= 1
                        pos -= topics.size
                    }
                    holder.bind(announcements[pos])
                }
            }
        }
    }

    companion object {
        /**
         * These values serve both as view types and, through itemKindAt, as span sizes in the
         * two-column grid.
         */
        private const val ITEM_KIND_TOPIC = 0
        private const val ITEM_KIND_TOPIC_TITLE = 1
        private const val ITEM_KIND_ANNOUNCEMENT = 2
    }
}
