package order

import com.netease.buff.R

/**
 * The trade state of a bill order (the `state` key of an order). The server sends the constant's
 * name.
 */
enum class OrderDescriptor(
    /** The colour of the state's text in order lists. */
    val colorRes: Int
) {
    TO_BE_DELIVERED(R.color.countdown_warning),
    REFUNDING(R.color.default_state),
    SUCCESS(R.color.order_success_text),
    FAILED(R.color.error_text),
    FAILED_CANCELED(R.color.error_text),
    FAILED_TIMEOUT(R.color.error_text);

    /** Same as [colorRes]. */
    val colorResId: Int get() = colorRes
}
