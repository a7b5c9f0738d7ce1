/*
 * Combines the buy-order search view with a settings icon and an online-status icon. bind first
 * updates the status icon. It then hands the contract, filters and optional icons to the inner
 * search view, and wires the settings icon to open buy-order settings behind a login check.
 * updateOnlineIcon, which load and refresh both call, reads the stored buy-order state and shows
 * the offline or online image. clearOnlineFlag consumes a pending flag once and tints the current
 * icon with the highlight colour.
 */
package com.netease.buff.buyOrder.view

import features.AppFeatureFlags
import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import com.netease.buff.core.BuffActivity
import com.netease.buff.market.search.model.SteamAccountPageConfig
import com.netease.buff.market.search.searchView.SearchView
import com.netease.buff.market.search.searchView.SearchContract as SearchViewContract
import config.OnlineIconFlag
import app.userinfo.config.UserInfoConfigStore
import com.netease.buff.databinding.BuyOrderSearchBarBinding
import app.market.filterconfig.FilterCategoryWrapper
import res.Colors
import res.Drawables
import res.Res
import app.listing.router.BuyOrderRouter
import status.OnlineStatus
import utils.applyTint
import extensions.resolveColor
import utils.resolveDrawable
import extensions.setClick
import extensions.show
import app.util.DrawableUtils.tintDrawable

class BuyOrderSearchBar @JvmOverloads constructor(context: Context, attribute: AttributeSet? = null, defaultStyle: Int = 0) : ConstraintLayout(context, attribute, defaultStyle) {

    /**
     * Declared lazy, but the searchView property reads it while the view is being built. Inflation
     * therefore happens during construction and attaches to this layout.
     */
    private val binding by lazy {
        BuyOrderSearchBarBinding.inflate(LayoutInflater.from(context), this, true)
    }

    val searchView: SearchView = binding.buyOrderSearchBar

    /**
     * Read from the inner search view on each access rather than stored here.
     */
    val steamId get() = binding.buyOrderSearchBar.steamID

    fun bind(activity: BuffActivity, contract: SearchViewContract, filterConfigs: Pair<String, List<FilterCategoryWrapper>>?,
             secondaryIcons: List<Pair<Drawable, CharSequence>>? = null,
             steamAccountPageConfig: SteamAccountPageConfig.SteamAccountPageConfigItem? = null) {
        updateOnlineIcon()

        binding.buyOrderSearchBar.bind(contract, filterConfigs, secondaryIcons, steamAccountPageConfig = steamAccountPageConfig)
        binding.buyOrderSettingsIcon.setClick {
            // The settings page is opened only from requireLogin's callback.
            AppFeatureFlags.requireLogin(activity) {
                BuyOrderRouter.startBuyOrderSettings(activity)
            }
        }
    }

    fun updateOnlineIcon() {
        binding.buyOrderSettingsIcon.show()

        // A missing state, or one matching no OnlineStatus value, gives null, which falls through
        // to the online image below.
        val status = UserInfoConfigStore.buyOrderState?.let { state ->
            OnlineStatus.values().firstOrNull { it.value == state }
        }
        when (status) {
            OnlineStatus.OFFLINE -> {
                // The offline image is tinted with the offline colour resolved against the icon
                // view.
                binding.buyOrderSettingOnlineIcon.setImageDrawable(tintDrawable(resolveDrawable(Drawables.offlineStatusIcon), binding.buyOrderSettingOnlineIcon.resolveColor(Colors.offlineIconTint)))
            }
            else -> {
                binding.buyOrderSettingOnlineIcon.setImageResource(Drawables.onlineStatusIcon)
            }
        }
    }

    /** Shows the stored buy-order state on the online icon, when the page is set up. */
    fun load() = updateOnlineIcon()

    /** Shows the stored buy-order state again, when the page shows. */
    fun refresh() = updateOnlineIcon()

    fun clearOnlineFlag() {
        // The flag is reset before tinting, so the highlight is applied once per pending flag.
        if (OnlineIconFlag.isPending()) {
            OnlineIconFlag.setPending(false)
            // The safe call skips the tint when the icon has no drawable.
            binding.buyOrderSettingOnlineIcon.drawable?.applyTint(resolveColor(Res.onlineIconHighlight))
        }
    }

    fun setSearchText(searchText: String) {
        binding.buyOrderSearchBar.setSearchText(searchText)
    }
}
