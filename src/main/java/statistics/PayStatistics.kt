package statistics

import app.analytics.FirebaseEventLogger

/** Analytics events of the pay flows: a payment finished in a scene. */
object PayStatistics {

    /** The scenes that report their finished payments. */
    enum class Scene(val value: String) {
        BUY_ORDER("buy_order")
    }

    /** A payment in [scene] finished. */
    fun report(scene: Scene) {
        FirebaseEventLogger.logEvent("pay_finish", mapOf("scene" to scene.value))
    }
}
