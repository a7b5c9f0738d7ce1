package settings

import app.settings.KeyJoiner
import preference.BooleanPreference

/** The user's display settings of the asset views. */
object Settings : KeyJoiner() {

    private val inspectionDelegate = BooleanPreference("settings___inspection", true)
    private var inspectionEnabled by inspectionDelegate

    /** Whether asset icons show the inspection image of an asset that has one (on by default). */
    val inspection = Switch({ inspectionEnabled }, { inspectionEnabled = it })

    /** An on/off setting. */
    class Switch(private val read: () -> Boolean, private val write: (Boolean) -> Unit) {
        fun isEnabled(): Boolean = read()
        fun setEnabled(enabled: Boolean) {
            write(enabled)
            AppSettings.get().notifyChanged()
        }
    }
}
