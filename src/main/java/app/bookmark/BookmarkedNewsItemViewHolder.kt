package app.bookmark

/** A bookmarked snippet (or video snippet) row: [BookmarkedNewsViewHolder] made from the feed's snippet holder. */
typealias BookmarkedNewsItemViewHolder = BookmarkedNewsViewHolder
