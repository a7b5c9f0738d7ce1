package directpayment.viewholder

/**
 * What made the screen send the user to the Alipay app to sign; after returning, the flow goes on
 * from the same step.
 */
enum class LaunchAlipayOption {
    /** The screen was opened to sign right away. */
    LAUNCH_ALIPAY_SIGN_WHEN_ON_CREATED,

    /** The user tapped the open button. */
    LAUNCH_ALIPAY_SIGN_OPEN_CLICK,

    /** The user tapped the ZFT account row. */
    LAUNCH_ALIPAY_SIGN_ITEM_ZFT_CLICK,

    /** The user tapped the wallet account row. */
    LAUNCH_ALIPAY_SIGN_ITEM_WALLET_CLICK,
}
