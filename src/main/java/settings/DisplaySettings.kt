package settings

import app.settings.KeyJoiner
import preference.BooleanPreference

/** How the user last chose to show the backpack grid. */
object DisplaySettings : KeyJoiner() {

    private var backpackThumbnail by BooleanPreference("display_settings___backpack_thumbnail")

    /** Whether the backpack shows thumbnails instead of full cards (off by default). */
    fun isThumbnailMode(): Boolean = backpackThumbnail

    fun setThumbnailMode(value: Boolean) {
        backpackThumbnail = value
    }
}
