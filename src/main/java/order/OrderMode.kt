package order

import com.netease.buff.R

/**
 * How a sell order is delivered; [value] is the order's `mode` string: delivered by the platform's
 * bot ([AUTO]), by the seller sending a trade offer ([MANUAL]), by the buyer and seller trading
 * directly ([MANUAL_P2P]), or as a package of several items ([PACKAGE]).
 */
enum class OrderMode(
    val value: String,
    /** The label of the mode shown on a row. */
    val labelResId: Int
) {
    AUTO("auto", R.string.order_mode_label_auto),
    MANUAL("manual", R.string.order_mode_label_manual),
    MANUAL_P2P("manual_plus", R.string.order_mode_label_manual_p2p),
    PACKAGE("package", R.string.order_mode_label_package)
}
