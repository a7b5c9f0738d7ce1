/*
 * Handles each filter configuration event in three steps. It first runs the base listener's
 * handling. It then records the event through ConfigurationHelper, passing the helper's current
 * page origin. Finally it forwards the event to the helper's contract, if one is attached.
 */
package com.netease.buff.market.search.filter

import android.content.Context
import appcontext.AppContextHolder as ContextUtils
import com.netease.buff.market.search.filter.ConfigurationManager as ConfigurationRegistry

class ConfigurationListener(private val helper: FilterHelper) : ConfigurationRegistry.Listener() {
    override fun onCategorySelected(
        origin: String,
        game: String
    ) {
        super.onCategorySelected(origin, game)
        // The page origin is null when the helper has no page info, and it is passed on as null.
        ConfigurationHelper.saveCategory(
            origin,
            game,
            helper.getConfigurationPageInfo()?.configurationOrigin,
            helper
        )
        // When no contract is attached, forwarding is skipped, but the event has already been
        // saved.
        helper.configuraionContract?.onCategorySelected(origin, game)
    }

    override fun onItemSelected(
        origin: String,
        id: String,
        game: String
    ) {
        super.onItemSelected(origin, id, game)
        ConfigurationHelper.saveItem(
            id,
            origin,
            game,
            helper.getConfigurationPageInfo()?.configurationOrigin,
            helper
        )
        helper.configuraionContract?.onItemSelected(origin, id, game)
    }

    override fun onItemClicked(
        context: Context?,
        origin: String,
        id: String,
        game: String
    ) {
        super.onItemClicked(context, origin, id, game)
        // A null context falls back to the context held by ContextUtils.
        ConfigurationHelper.clickItem(
            context ?: ContextUtils.get(),
            id,
            origin,
            game,
            helper.getConfigurationPageInfo()?.configurationOrigin,
            helper,
        )
        helper.configuraionContract?.onItemClicked(origin, id, game)
    }

    override fun onItemToggled(
        origin: String,
        id: String,
        selected: Boolean,
        game: String
    ) {
        super.onItemToggled(origin, id, selected, game)
        ConfigurationHelper.toggleItem(
            id,
            selected,
            origin,
            game,
            helper.getConfigurationPageInfo()?.configurationOrigin,
            helper,
        )
        helper.configuraionContract?.onItemToggled(origin, id, selected, game)
    }
}
