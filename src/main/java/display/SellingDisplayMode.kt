package display

/** The sell orders of one goods as a list or as a grid of cards; [value] is the saved setting. */
enum class SellingDisplayMode(val value: String) {
    SELLING_LIST("selling_list"),
    SELLING_GRID("selling_grid")
}
