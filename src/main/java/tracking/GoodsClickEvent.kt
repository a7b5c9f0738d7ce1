package tracking

import app.analytics.FirebaseEventLogger

/** A goods card named [name], priced [price], was tapped; [send] logs it. */
class GoodsClickEvent(private val name: String, private val price: String) {

    fun send() {
        FirebaseEventLogger.logEvent("goods_click", mapOf("name" to name, "price" to price))
    }
}
