package app.pay

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

/** The stage of a trade a pay event tells of. */
typealias PayStatus = P2PTradeStage

/** Tells the screens that a trade went through one of its stages. */
object PayEvents {

    /** A trade (of [id]) reached [status]. */
    class Event(val id: String, private val status: PayStatus) {
        fun status(): PayStatus = status
    }

    private val flow = MutableSharedFlow<Event>(extraBufferCapacity = 16)

    fun events(): SharedFlow<Event> = flow.asSharedFlow()

    fun post(event: Event) {
        flow.tryEmit(event)
    }
}
