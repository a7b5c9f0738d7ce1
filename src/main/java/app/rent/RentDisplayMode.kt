package app.rent

/** The rent orders of one goods as a list or as a grid of cards; [value] is the saved setting. */
enum class RentDisplayMode(val value: String) {
    RENT_LIST("rent_list"),
    RENT_GRID("rent_grid")
}
