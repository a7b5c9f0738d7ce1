/*
 * Two app-wide shared flows with no replay or buffer, so an event emitted while nobody is
 * collecting is lost.
 */
package events

import kotlinx.coroutines.flow.MutableSharedFlow

object EventChannels {

    val pairEvents = MutableSharedFlow<Pair<String, String>>()

    val stringEvents = MutableSharedFlow<String>()
}
