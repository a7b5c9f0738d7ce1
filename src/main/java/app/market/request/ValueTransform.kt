/*
 * A function object, private to this file, that returns an OrderMode's value as a CharSequence.
 */
package app.market.request

import order.OrderMode

private object ValueTransform : (OrderMode) -> CharSequence {
    override fun invoke(mode: OrderMode): CharSequence {
        return mode.value
    }
}
