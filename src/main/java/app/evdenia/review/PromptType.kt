package app.evdenia.review

/** What a tap on an item's review badge explains (see [EvdeNiaReviewTouchHelper.handlePromptType]). */
typealias PromptType = review.ReviewStatePromptType
