package com.netease.buff.market.search.filter

import android.content.Context
import app.market.filterconfig.FilterOrigin
import com.netease.buff.market.search.model.FilterOptionItem
import java.util.concurrent.ConcurrentHashMap

/**
 * Applies the saved filter configurations (kept by [FilterManager]) to a [FilterHelper] when the
 * user selects, clicks or toggles one.
 */
object ConfigurationHelper {

    /** The last configuration category picked, by "game/origin". */
    private val selectedCategories = ConcurrentHashMap<String, String>()

    /** Told about configuration events of a [FilterHelper] that has it set. */
    interface ConfigurationContract {
        fun onCategorySelected(origin: String, game: String)

        fun onItemSelected(origin: String, id: String, game: String)

        fun onItemClicked(origin: String, id: String, game: String)

        fun onItemToggled(origin: String, id: String, selected: Boolean, game: String)
    }

    private fun key(game: String, origin: FilterOrigin) = "$game/${origin.value}"

    /** Saved configurations exist only for games that have a filter config. */
    fun isSupported(gameId: String): Boolean = FilterHelper.searchConfig.gameFilters.containsKey(gameId)

    /** The configurations saved for [gameId] and [origin], or null while they were never fetched. */
    fun loadOptions(gameId: String, origin: FilterOrigin): MutableList<FilterOptionItem>? =
        FilterManager.getSavedOptions(gameId, origin)?.toMutableList()

    fun saveCategory(origin: String, game: String, configurationOrigin: FilterOrigin?, helper: FilterHelper) {
        val pageOrigin = configurationOrigin ?: return
        selectedCategories[key(game, pageOrigin)] = origin
    }

    /** Marks configuration [id] as the applied one of the helper's configuration page. */
    fun saveItem(id: String, origin: String, game: String, configurationOrigin: FilterOrigin?, helper: FilterHelper) {
        if (configurationOrigin == null || helper.getGameId() != game) return
        helper.getConfigurationPageInfo()?.selectedId = id
    }

    /** Applies the filters of configuration [id] to [helper] and searches. */
    fun clickItem(context: Context, id: String, origin: String, game: String, configurationOrigin: FilterOrigin?, helper: FilterHelper) {
        if (configurationOrigin == null || helper.getGameId() != game) return
        val pageInfo = helper.getConfigurationPageInfo() ?: return
        val option = pageInfo.options?.firstOrNull { it.id == id } ?: return
        helper.reset(context, option.value)
        pageInfo.selectedId = id
    }

    /**
     * Selecting applies configuration [id] like [clickItem]; deselecting the applied one clears the
     * helper's filters.
     */
    fun toggleItem(id: String, selected: Boolean, origin: String, game: String, configurationOrigin: FilterOrigin?, helper: FilterHelper) {
        if (configurationOrigin == null || helper.getGameId() != game) return
        val pageInfo = helper.getConfigurationPageInfo() ?: return
        if (selected) {
            val option = pageInfo.options?.firstOrNull { it.id == id } ?: return
            helper.reset(appcontext.AppContextHolder.get(), option.value)
            pageInfo.selectedId = id
        } else if (pageInfo.selectedId == id) {
            pageInfo.selectedId = null
            helper.reset(appcontext.AppContextHolder.get())
        }
    }
}
