package app.trade.state

/**
 * The steps of the payment state machine that PayImpl.continuePayFlow drives: each step is handled
 * and names the next one, until CANCELED or FINAL ends the flow.
 */
enum class PayStep {
    INIT,
    CREATE_PAY_PREVIEW,
    SHOW_PAY_CONFIRMATION,
    CREATE_PAY_ORDER,
    CREATE_PAY_ORDER_SPLIT,
    CREATE_PAY_ORDER_EXTERNAL,
    CREATE_PAY_ORDER_UNDETERMINED,
    CREATE_PAY_ORDER_FAILED,
    PAID,
    FAILED,
    CANCELED,
    FINAL,
    UNKNOWN,
}
