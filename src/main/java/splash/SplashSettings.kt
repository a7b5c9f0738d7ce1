/*
 * Stores the last shown splash id as a long preference.
 */
package splash

import app.settings.Holder
import app.settings.KeyJoiner
import preference.LongPreference

object SplashSettings: KeyJoiner() {

    private val store2 = Holder

    private val lastSplashIdPref = LongPreference(key = "splash.last_splash_id")
    /**
     * Reads and writes go straight through to lastSplashIdPref by delegation.
     */
    var lastSplashId by lastSplashIdPref
}
