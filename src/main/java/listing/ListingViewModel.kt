package listing

import android.graphics.Rect
import com.netease.buff.core.model.config.TextSearchConfig
import router.SearchOpener
import java.io.Serializable

/**
 * What the text search screen is opened with. [ListingArgs] goes in the intent (extra "_arg");
 * the search bar's contract and on-screen rectangle can't, so they wait here until the screen
 * takes them (and clears them).
 */
object ListingViewModel {

    /**
     * @property initialSearchText the text the search field starts with
     * @property suggestEnabled whether suggestions are fetched while typing
     * @property recommendEnabled whether recommended goods show under the history
     * @property recommendSource where the recommendations are for, passed on to their request
     * @property searchConfigItem the scene of the server's text-search config (hint, jumps)
     */
    data class ListingArgs(
        val initialSearchText: String,
        val suggestEnabled: Boolean = true,
        val recommendEnabled: Boolean = false,
        val recommendSource: String? = null,
        val searchConfigItem: TextSearchConfig.SceneType? = null
    ) : Serializable

    /** The contract of the search bar that opened the screen. */
    var searchHistory: SearchOpener.SearchActivityContract? = null

    /** Where the search bar's text field was on screen; the screen opens from there. */
    var originalEditTextRect: Rect? = null
}
