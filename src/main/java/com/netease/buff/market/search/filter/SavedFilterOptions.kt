package com.netease.buff.market.search.filter

import android.content.Context
import app.endpoints.OkResult
import app.market.filterconfig.FilterConfigurationItem
import app.market.filterconfig.FilterOrigin
import com.netease.buff.core.network.MessageResult
import com.netease.buff.market.search.model.FilterOptionItem
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import qe.AppSession
import request.FilterOptionRequest
import java.util.concurrent.ConcurrentHashMap

/*
 * The filter configurations the user saved, as the filter screen and its configuration page use
 * them through [FilterManager]. They are kept by user, game and origin, so another account never
 * sees them.
 */

private val savedOptions = ConcurrentHashMap<String, MutableList<FilterOptionItem>>()

private fun key(gameId: String, origin: FilterOrigin) = "${AppSession.userId}/$gameId/${origin.value}"

/** The configurations saved for [gameId] and [origin], or null while they were never fetched. */
fun FilterManager.getSavedOptions(gameId: String, origin: FilterOrigin): List<FilterOptionItem>? =
    savedOptions[key(gameId, origin)]?.toList()

fun FilterManager.setSavedOptions(gameId: String, origin: FilterOrigin, options: List<FilterOptionItem>) {
    savedOptions[key(gameId, origin)] = options.toMutableList()
}

/** Adds a configuration just saved on the server after the others. */
fun FilterManager.addSavedOption(gameId: String, origin: FilterOrigin, item: FilterOptionItem) {
    savedOptions.getOrPut(key(gameId, origin)) { mutableListOf() }.add(item)
}

fun FilterManager.removeOption(origin: FilterOrigin, id: String, gameId: String) {
    savedOptions[key(gameId, origin)]?.removeAll { it.id == id }
}

fun FilterManager.updateShortcut(origin: FilterOrigin, id: String, shortcut: Boolean, gameId: String) {
    savedOptions[key(gameId, origin)]?.filter { it.id == id }?.forEach { it.isShortcut = shortcut }
}

/** Configurations of the market and the shelf can be pinned as shortcuts; the inventory's can't. */
fun FilterManager.supportsShortcut(origin: FilterOrigin): Boolean = origin != FilterOrigin.INVENTORY

/** Same as [supportsShortcut]. */
fun FilterManager.canShortcut(origin: FilterOrigin): Boolean = supportsShortcut(origin)

/** Where the configurations of [helper]'s screen belong, or null when it has no configuration page. */
fun FilterManager.resolveOrigin(helper: FilterHelper): FilterOrigin? = helper.getConfigurationPageInfo()?.origin

/** The filters of [helper] can be saved when its screen has a configuration page with an origin. */
fun FilterManager.canSaveOption(helper: FilterHelper): Boolean = resolveOrigin(helper) != null

/** How many configurations are saved for [helper]'s screen. */
fun FilterManager.getOptionCount(helper: FilterHelper): Int =
    resolveOrigin(helper)?.let { getSavedOptions(helper.getGameId(), it)?.size } ?: 0

/** Marks configuration [id] (null for none) as the one applied on [helper]'s screen. */
fun FilterManager.setSelectedOption(helper: FilterHelper, id: String?) {
    helper.getConfigurationPageInfo()?.selectedId = id
}

/** Same as [setSelectedOption]. */
fun FilterManager.setSelectedConfiguration(helper: FilterHelper, id: String?) = setSelectedOption(helper, id)

/** Applies configuration [id] to [helper] and searches. */
fun FilterManager.selectOption(context: Context, id: String, origin: String, game: String, configurationOrigin: FilterOrigin?, helper: FilterHelper) {
    ConfigurationHelper.clickItem(context, id, origin, game, configurationOrigin, helper)
}

/** Applies the filters of [item] to [helper], searching when [performSearch] is set. */
fun FilterManager.select(context: Context, item: FilterConfigurationItem, helper: FilterHelper, performSearch: Boolean) {
    helper.reset(context, item.filters, performSearch)
    setSelectedOption(helper, item.id)
}

/** Clears the filters of [helper] and the applied configuration. */
fun FilterManager.reset(context: Context, helper: FilterHelper, performSearch: Boolean) {
    helper.reset(context, null, performSearch)
    setSelectedOption(helper, null)
}

/**
 * Loads the configurations saved for [gameId] and [origin] in [scope]; they are kept for later
 * reads and handed to [onSuccess], or the server's message to [onFailure].
 */
fun FilterManager.fetchOptions(
    scope: CoroutineScope,
    gameId: String,
    origin: FilterOrigin,
    onSuccess: (List<FilterOptionItem>) -> Unit,
    onFailure: (String) -> Unit
) {
    scope.launch {
        when (val result = FilterOptionRequest(origin, gameId).fetch()) {
            is MessageResult<*> -> onFailure(result.message)
            is OkResult -> {
                val items = result.data.data.items
                setSavedOptions(gameId, origin, items)
                onSuccess(items)
            }
        }
    }
}

/** Whether [helper]'s screen applies saved configurations; same as [canSaveOption]. */
fun FilterManager.isEnabled(helper: FilterHelper): Boolean = canSaveOption(helper)

/** The saved configuration applied on [helper]'s screen, or null when none is. */
fun FilterManager.findFilterConfig(context: Context, helper: FilterHelper): FilterOptionItem? {
    val origin = resolveOrigin(helper) ?: return null
    val id = helper.getConfigurationPageInfo()?.selectedId ?: return null
    return getSavedOptions(helper.getGameId(), origin)?.firstOrNull { it.id == id }
}

/** Same as [setSelectedOption]: marks configuration [id] (null for none) as applied on [helper]'s screen. */
fun FilterManager.applyFilters(helper: FilterHelper, id: String?) = setSelectedOption(helper, id)
