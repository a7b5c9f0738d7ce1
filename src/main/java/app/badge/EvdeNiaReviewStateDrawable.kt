package app.badge

/** The badge of an item whose listing is under review: a [TextBadgeDrawable]. */
typealias EvdeNiaReviewStateDrawable = TextBadgeDrawable
