/*
 * Top bar for a shelf screen holding a search bar, a Steam account switch, a store-settings icon
 * and a store online/offline icon. updateStoreStatus fetches the current user's store status and
 * passes it to populateStoreState. populateStoreState resolves an online flag from that data or
 * the stored fallbacks and picks the icon. For freshly fetched offline data with selling enabled,
 * it may also show an offline prompt. setStoreSettingsVisible is separate and only controls the
 * settings icon and its click handling.
 */
package com.netease.buff.market.view

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import com.netease.buff.databinding.BasicShelfTopBarBinding
import com.netease.buff.core.BuffActivity
import com.netease.buff.core.PersistentConfig
import com.netease.buff.market.search.searchView.SearchView
import com.netease.buff.market.search.searchView.steamAccount.SteamAccountFullWidthView
import com.netease.buff.userCenter.model.StoreStatus
import com.netease.buff.userCenter.network.response.StoreStatusResponse
import features.AppFeatureFlags
import kotlinx.coroutines.Job
import app.market.request.SellingOrdersModeRequest
import app.prompt.showPrompt
import app.resources.ColorRes
import resources.DrawableIds
import app.endpoints.OkResult
import router.StoreSettingsRouter
import app.userCenter.request.StoreStatusRequest
import util.asyncCall
import util.colorOf as getResColor
import util.drawableOf as getResDrawable
import extensions.gone
import kotlinx.coroutines.launch
import extensions.launchUi
import extensions.onClick
import util.viewInflater
import extensions.visible
import extensions.tint as withTint

class BasicShelfTopBarView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    /**
     * Inflated with attachToRoot true, so the bar's children become children of this LinearLayout.
     */
    private val binding = BasicShelfTopBarBinding.inflate(viewInflater, this, true)

    val searchBar: SearchView get() = binding.shelfStoreSearchBar

    val steamAccountSwitchView: SteamAccountFullWidthView get() = binding.steamAccountSwitchView

    fun setStoreSettingsVisible(showStoreSettingIcon: Boolean, activity: BuffActivity) {
        if (showStoreSettingIcon) {
            val storeSettings = binding.shelfStoreSettingsIcon
            // The click handler is attached only when the icon is shown; the settings screen opens
            // through runWithLogin.
            storeSettings.onClick {
                AppFeatureFlags.runWithLogin(activity) {
                    StoreSettingsRouter.open(activity)
                }
            }
            storeSettings.visible()
        } else {
            binding.shelfStoreSettingsIcon.gone()
        }
    }

    fun populateStoreState(data: StoreStatus?, activity: BuffActivity) {
        // A null data falls back to StoreStatus.current, but the prompt check below tests the
        // original data. So a fallback never triggers the prompt.
        val resolved = (data ?: StoreStatus.current)
        // An unmatched or missing state falls back to `PersistentConfig.storeOnline`.
        val resolvedOnline = when (resolved?.storeState?.let { input -> StoreStatus.OnlineState.values().firstOrNull { it.value == input } }) {
            StoreStatus.OnlineState.ONLINE -> true
            StoreStatus.OnlineState.OFFLINE -> false
            else -> null
        } ?: PersistentConfig.storeOnline
        // Example: storeState matches no OnlineState, PersistentConfig.storeOnline is false, and
        // selling is enabled. The resolved flag is then false, a selling-orders request runs, and
        // the prompt appears only if it reports a total count above zero.
        if (data != null && !resolvedOnline && AppFeatureFlags.isSellingEnabled()) {
            activity.launch {
                SellingOrdersModeRequest(1, 1, checkGlobalCode = false).execute({}) { result ->
                    if (result.page.totalCount > 0) {
                        // The prompt is shown through launchUi rather than directly inside the
                        // request callback.
                        activity.launchUi {
                            PersistentConfig.appConfigOrDefault.appDataConfig.text.storeOfflinePrompt.showPrompt(activity, onConfirm = {})
                        }
                    }
                }
            }
        }
        if (resolvedOnline) {
            binding.shelfStoreStatusIcon.setImageResource(DrawableIds.icStoreOnline)
        } else {
            // Offline uses the offline drawable tinted with the offline color; online sets the
            // plain online icon resource.
            binding.shelfStoreStatusIcon.setImageDrawable(
                getResDrawable(DrawableIds.icStoreOffline).withTint(
                    getResColor(ColorRes.iconTintOffline)
                )
            )
        }
    }

    /**
     * Returns the launched Job so the caller can hold or cancel it. A null or blank user id does
     * nothing.
     */
    fun updateStoreStatus(activity: BuffActivity): Job {
        return activity.launchUi {
            val user = PersistentConfig.user?.id
            if (user != null && !user.isBlank()) {
                val response = activity.asyncCall {
                    StoreStatusRequest(user).fetch()
                }.await()
                // Any non-OkResult response is ignored, leaving the icon unchanged.
                if (response is OkResult<*>) {
                    // A null storeStatus still reaches populateStoreState, which then falls back
                    // to StoreStatus.current and skips the prompt.
                    val store = (response.data as StoreStatusResponse).storeStatus
                    populateStoreState(store, activity)
                }
            }
        }
    }
}
