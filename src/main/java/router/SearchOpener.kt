package router

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.graphics.Rect
import com.netease.buff.core.model.config.TextSearchConfig
import listing.ListingViewModel

/**
 * Opens the text search screen over a search bar.
 */
object SearchOpener {

    /**
     * What the text search screen reports to the search bar that opened it.
     */
    interface SearchActivityContract {
        /** A text was searched for. */
        fun onSearch(text: String)

        /** The texts searched for before, most recent first. */
        var searchHistory: List<String>

        /** True once the search bar is gone; the screen then closes. */
        fun isUnavailable(): Boolean
    }

    /**
     * Opens the search screen (by class name) starting with [text]. [searchText] replaces [text]
     * when given; [exactMatch] searches turn suggestions off. [anchorRect] is the search field's
     * place on screen, which the screen opens from; [sceneType] picks the server's search
     * config for the hint and for jumps.
     */
    fun openSearchDialog(
        activity: Activity?,
        contract: SearchActivityContract,
        text: String,
        exactMatch: Boolean = false,
        autoSearch: Boolean = false,
        searchText: String? = null,
        anchorRect: Rect,
        sceneType: TextSearchConfig.SceneType? = null
    ) {
        activity ?: return
        ListingViewModel.searchHistory = contract
        ListingViewModel.originalEditTextRect = anchorRect
        val args = ListingViewModel.ListingArgs(
            initialSearchText = searchText ?: text,
            suggestEnabled = !exactMatch,
            searchConfigItem = sceneType
        )
        activity.startActivity(
            Intent().setComponent(ComponentName(activity, "com.netease.buff.text_search.activity.SearchActivity"))
                .putExtra("_arg", args)
        )
    }
}
