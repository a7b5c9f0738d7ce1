package state

/** What a tap on an item's review badge explains (see [ItemStateRenderer]): [review.ReviewStatePromptType]. */
typealias RenderReason = review.ReviewStatePromptType
