package activityresults

import android.content.Intent
import android.os.Bundle

/**
 * Reads what a screen hands back to the one that opened it for a result.
 */
object ActivityResults {

    /** The extras of a result intent. */
    class Payload(val extras: Bundle?)

    fun read(intent: Intent): Payload = Payload(intent.extras)
}
