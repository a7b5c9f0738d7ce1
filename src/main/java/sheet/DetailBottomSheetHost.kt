package sheet

/**
 * A bottom sheet whose list page sits inside it: the page tells it how tall its list wants to
 * be, and the sheet sizes the page within its own bounds.
 */
interface DetailBottomSheetHost {
    fun onRecyclerViewHeightChanged(recyclerViewHeight: Int)
}
