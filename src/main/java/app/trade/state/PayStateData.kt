/*
 * Lets each pay state resume the pay flow at a given step, launched on the coroutine scope held in
 * its basic data.
 */
package app.trade.state

import coroutine.launchCoroutine
import pay.internal.PayImpl

sealed interface PayStateData {
    val basicData: PayStateBasicData

    /**
     * continue pay flow from the next state.
     */
    fun continueFlow(nextState: PayStep) {
        launchCoroutine(basicData.scope) {
            PayImpl.continuePayFlow(nextState, this@PayStateData)
        }
    }
}
