package payment

import checkout.PayCloseListener
import com.netease.ps.sly.candy.view.ProgressButton

/** The pay button of the page a split payment runs on, and how that page closes. */
class PayButtonHolder(private val button: ProgressButton, private val closeListener: PayCloseListener) {
    fun button(): ProgressButton = button

    fun closeListener(): PayCloseListener = closeListener
}
