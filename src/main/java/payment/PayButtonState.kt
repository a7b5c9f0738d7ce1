package payment

import com.netease.ps.sly.candy.view.ProgressButton

/** Where the pay button of a split payment stands: idle, the part requested, its pay order under way, or paid. */
sealed class PayButtonState(private val context: PayContext) {
    fun payContext(): PayContext = context

    /** Throws until the page attached its button to the pay context. */
    fun payButton(): ProgressButton = context.payButtonHolder()!!.button()
}

class IdleButtonState(context: PayContext) : PayButtonState(context)

class LoadingButtonState(context: PayContext) : PayButtonState(context)

class ProcessingButtonState(context: PayContext) : PayButtonState(context)

class DoneButtonState(context: PayContext) : PayButtonState(context)
