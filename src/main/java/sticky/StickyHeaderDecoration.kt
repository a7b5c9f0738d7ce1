package sticky

/** Keeps a [DateHeaderBinder] in step with its list: it is updated on each draw of the list. */
typealias StickyHeaderDecoration = decoration.ItemDecorationAdapter
