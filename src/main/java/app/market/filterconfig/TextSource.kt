package app.market.filterconfig

/**
 * An item shown with an icon: getText gives the icon's URL, or null when it has none.
 */
interface TextSource {
    fun getText():String?
}
