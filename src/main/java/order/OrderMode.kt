package order

/**
 * How a sell order is delivered; [value] is the order's `mode` string: delivered by the platform's
 * bot ([AUTO]), by the seller sending a trade offer ([MANUAL]), by the buyer and seller trading
 * directly ([MANUAL_P2P]), or as a package of several items ([PACKAGE]).
 */
enum class OrderMode(val value: String) {
    AUTO("auto"),
    MANUAL("manual"),
    MANUAL_P2P("manual_plus"),
    PACKAGE("package")
}
