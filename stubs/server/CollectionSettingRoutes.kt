/*
 * Stand-in for the app's API server: the receiving-account settings (`/api/asset/collection_setting/`),
 * the accounts a user's sales can be paid into, each with where it stands: the Alipay direct
 * payment (its settlement account) and the Alipay wallet account, both from the user's direct
 * payment, and the e-pay account, open once the user's real name is verified.
 */
package server

object CollectionSettingRoutes {

    fun installCollectionSettings(table: RouteTable) {
        table.get("/api/asset/collection_setting/", signedIn { _, state, user ->
            val payment = state.directPaymentOf(user.id)
            Answers.ok(mapOf("items" to listOf(
                item("alipay_zft", "Alipay direct payment", "Sales are settled straight to your Alipay account", payment.zftState, "alipay_zft",
                    recommend = payment.zftState != DirectPaymentRoutes.SUCCESS),
                item("alipay", "Alipay", "Withdraw your balance to Alipay", payment.walletState, "alipay_zft", recommend = false),
                item("epay", "E-pay account", "Sales go to your wallet balance",
                    if (user.realName != null) DirectPaymentRoutes.SUCCESS else DirectPaymentRoutes.NO_OPEN, "epay_account_bind", recommend = false),
            )))
        })
    }

    /** One account; its direct-payment [openState] gives the status (open is enable, under review or failed is disable). */
    private fun item(type: String, title: String, description: String, openState: String, entryType: String, recommend: Boolean) = linkedMapOf(
        "type" to type,
        "title" to title,
        "description" to description,
        "status" to when (openState) {
            DirectPaymentRoutes.SUCCESS -> "enable"
            DirectPaymentRoutes.NO_OPEN -> "init"
            else -> "disable"
        },
        "status_text" to when (openState) {
            DirectPaymentRoutes.SUCCESS -> "Opened"
            DirectPaymentRoutes.IN_REVIEW -> "Under review"
            DirectPaymentRoutes.FAILED -> "Opening failed"
            else -> "Not opened"
        },
        "status_color" to if (openState == DirectPaymentRoutes.SUCCESS) "#2DB84D" else "#FF8A00",
        "recommend" to recommend,
        "entry" to mapOf("type" to entryType),
    )
}
