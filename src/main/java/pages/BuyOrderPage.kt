package pages

/**
 * The buy order screen, as deep links name it.
 */
object BuyOrderPage {

    /** The screen's tabs; [id] is the tab's name in an entry's params. */
    enum class Tab(val id: String) {
        HISTORY("history"),
    }
}
