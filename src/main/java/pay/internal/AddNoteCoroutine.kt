/*
 * Records a note text in the shared trade state and reports progress through the optional note
 * callback. Nothing happens once cookie expiry has been handled.
 */
package pay.internal

import app.pay.TradeState
import com.netease.buff.R
import com.netease.buff.core.model.config.NoteTextConfig
import com.netease.ps.sparrow.activity.ActivityLaunchable

internal suspend fun ActivityLaunchable.addNote(tradeState: TradeState, noteText: String) {
    val launchableContext = launchableContext
    if (!tradeState.cookieExpiryHandled) {
        tradeState.noteIds.add(noteText)
        tradeState.noteCallback?.let { callback ->
            val progressText = launchableContext.getString(
                R.string.trade_batch_progress,
                tradeState.noteIds.size,
                tradeState.deliverables.size
            )
            callback.accept(NoteTextConfig(progressText))
        }
    }
}
