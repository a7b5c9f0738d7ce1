/*
 * A settings screen that connects each row to a navigator or web page, shows or hides account rows
 * by login state, and refreshes two status indicators from the network. onCreate sets the click
 * listeners once and colours the account-settings row from cached auth info. onResume runs on
 * every return to the screen: it re-checks whether logout and account switching are visible, syncs
 * the language-picker setting and reloads the WeChat follow status. onReResume and
 * updateEjzbAuthInfo sync the EJZB auth setting and recolour the row only when that sync succeeds.
 * Several rows are wrapped in AppFeatureFlags.requireLogin before they open their target.
 */
package com.netease.buff.userCenter.settings

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.lifecycleScope
import com.netease.buff.databinding.ActivitySettingsBinding
import app.endpoints.OkResult
import features.AppFeatureFlags
import app.listing.router.AccountManageNavigator
import app.listing.router.LoginNavigator
import app.listing.router.MainNavigator
import app.listing.router.PreferencesNavigator
import app.listing.router.PushNavigator
import app.listing.router.ThemeNavigator
import app.listing.router.TradeLauncher
import com.netease.buff.account.network.SwitchSettings
import com.netease.buff.account.network.SwitchSettings.Key as UserMetaKey
import app.market.request.CheckWeiXinStatusRequest
import resources.AnimRes
import app.resources.ColorRes
import res.StringRes
import ui.dialog.DialogBuilderHelper
import app.userinfo.config.AccountConfigStore
import app.userinfo.config.UserInfoConfigStore
import util.CoroutineLauncher
import util.ContextColors.getColor
import extensions.hide
import extensions.setClickListener
import extensions.show
import com.netease.buff.core.ApiUrlBuilder
import com.netease.buff.core.BuffActivity
import com.netease.buff.core.PersistentConfig
import com.netease.buff.entry.AboutActivity
import com.netease.buff.entry.WebActivity
import com.netease.buff.market.network.response.CheckWeiXinStatusResponse
import com.netease.ps.sparrow.activity.ActivityLaunchable

class SettingsActivity : BuffActivity() {

    /**
     * Assigned in onCreate; every other method reads it, so none of them may run before onCreate
     * has inflated the layout.
     */
    private lateinit var binding: ActivitySettingsBinding

    companion object {
        fun createIntent(context: Context): Intent {
            return Intent(context, SettingsActivity::class.java)
        }

        fun launch(launchable: ActivityLaunchable) {
            launchable.startLaunchableActivity(createIntent(launchable.launchableContext), null)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivitySettingsBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.logout.setClickListener {
            DialogBuilderHelper.builder(activity)
                .setMessage(StringRes.logoutConfirmMessage)
                .setPositiveButton(StringRes.logoutConfirm) { _, _ ->
                    val userId = PersistentConfig.currentUserId!!
                    // The id is captured before logging out because the check below compares it
                    // with whichever user is current afterwards; the !! throws if no user is
                    // current, and onResume hides this row while logged out.
                    AppFeatureFlags.logout(userId)
                    // 退出后若已切换到其他已登录账号，提示当前账号
                    if (PersistentConfig.currentUserId != null && PersistentConfig.currentUserId != userId) {
                        // Shown only when logout left a different stored account current, for
                        // example logging out user A while B is also signed in; a missing nickname
                        // falls back to an empty string.
                        toastShort(getString(StringRes.accountSwitchedTo, PersistentConfig.currentUser?.nickname ?: ""))
                    }
                    startActivity(MainNavigator.createIntent(activity))
                    // Enter animation 0 means no enter animation for the main screen; only the
                    // exit transition is played.
                    overridePendingTransition(0, AnimRes.exitTransition)
                }
                .setNegativeButton(StringRes.cancel, null)
                .setCancelable(true)
                .show()
        }

        binding.switchAccount.setClickListener {
            LoginNavigator.startLogin(activity)
        }

        binding.steamAccountManage.setClickListener {
            TradeLauncher.launchSteamAccountManage(activity)
        }

        // The block is always visible, and its status text is filled in later by
        // populateWeiXinInvite on each resume.
        binding.weChatBlock.show()
        binding.wechatOA.setClickListener {
            AppFeatureFlags.requireLogin(activity) {
                WeChatInviteActivity.launch(activity)
            }
        }
        binding.about.setClickListener {
            AboutActivity.launch(activity)
        }
        binding.dataCollected.setClickListener {
            AppFeatureFlags.requireLogin(activity) {
                WebActivity.launch(
                    activity,
                    url = ApiUrlBuilder.buildUrl("/h5/privacy.html"),
                    title = binding.dataCollected.text.toString()
                )
            }
        }
        // Unlike the data-collection page, this one opens without a login check and with an empty
        // title instead of the row's text.
        binding.dataSharedTo3rdParty.setClickListener {
            WebActivity.launch(
                activity,
                url = ApiUrlBuilder.buildUrl("/static/help/third_party.html"),
                title = ""
            )
        }
        binding.privateDataProcessingDivider.show()

        // Colours the account row from cached auth info right away; the sync below recolours it
        // once fresh data arrives.
        refreshAccountSettings()
        setupCollectionSettings()
        if (AppFeatureFlags.isLoggedIn()) {
            updateEjzbAuthInfo()
        }
        binding.pushSettings.setClickListener {
            AppFeatureFlags.requireLogin(activity) {
                PushNavigator.startPushSettings(this)
            }
        }
        binding.preferences.setClickListener {
            PreferencesNavigator.startPreferences(this)
        }

        // Despite its name, this call only hides the update container.
        showUpdateContainer()

        setupSwitchTheme()
    }

    override fun onReResume() {
        super.onReResume()
        if (AppFeatureFlags.isLoggedIn()) {
            updateEjzbAuthInfo()
        }
    }

    override fun onResume() {
        super.onResume()

        populateWeiXinInvite()

        if (AppFeatureFlags.isLoggedIn()) {
            binding.logout.show()
            binding.logoutGroupDivider.show()
            // Without multi-account support the indicator gets an empty list, so it tracks no
            // other users.
            if (AccountConfigStore.allowMultiAccount) {
                binding.switchAccount.show()
                // 除去当前已登录用户的其他本地用户
                val listing = AppFeatureFlags.ids().filter { it != PersistentConfig.user?.id }
                // For local ids [a, b, c] with b logged in, the indicator is bound to [a, c].
                binding.notificationIndicator.bindingUserIds = listing
            } else {
                binding.switchAccount.hide()
                binding.notificationIndicator.bindingUserIds = listOf()
            }

            CoroutineLauncher.start(lifecycleScope) {
                // Runs on every resume while logged in; the sync result is not used here.
                SwitchSettings.syncer.sync(UserMetaKey.LANGUAGE_PICKER)
            }
        } else {
            binding.logout.hide()
            binding.logoutGroupDivider.hide()
            binding.switchAccount.hide()
        }
    }

    private fun refreshAccountSettings() {
        binding.accountSettings.setClickListener {
            AppFeatureFlags.requireLogin(activity) {
                AccountManageNavigator.startAccountSettings(this)
            }
        }
        // A null auth info makes the comparison false, so it gets the unverified colour.
        if (UserInfoConfigStore.ejzbAuthInfo?.isAuthorized() == true) {
            binding.accountSettings.setTextColor(getColor(this, ColorRes.accountVerifiedText))
        } else {
            binding.accountSettings.setTextColor(getColor(this, ColorRes.accountUnverifiedText))
        }
    }


    private fun setupCollectionSettings() {
        binding.collectionSettings.setClickListener {
            AppFeatureFlags.requireLogin(activity) {
                PreferencesNavigator.startCollectionSettings(activity)
            }
        }
    }

    private fun setupSwitchTheme() {
        binding.switchTheme.show()
        binding.switchTheme.setClickListener {
            AppFeatureFlags.requireLogin(activity) {
                ThemeNavigator.startThemeSettings(this)
            }
        }
    }

    private fun showUpdateContainer() {
        binding.updateContainer.hide()
    }

    /**
     * Returns early while logged out and leaves the status text unchanged; a non-OK result also
     * changes nothing, including the row's clickable state.
     */
    private fun populateWeiXinInvite() = CoroutineLauncher.start(this) {
        if (!AppFeatureFlags.isLoggedIn()) {
            return@start
        }
        val result = CoroutineLauncher.async(this) {
            CheckWeiXinStatusRequest().execute()
        }.await()
        if (result is OkResult) {
            // The cast assumes the request always returns this response type, and it throws
            // otherwise.
            val data = result.data as CheckWeiXinStatusResponse
            val isOfficialAccountFollowed = data.data.followed
            val context: Context = this@SettingsActivity
            if (!isOfficialAccountFollowed) {
                binding.weChatInviteStatus.text = context.getString(StringRes.weChatNotFollowed)
                binding.weChatInviteStatus.setTextColor(getColor(context, ColorRes.weChatNotFollowedText))
            } else {
                binding.weChatInviteStatus.text = context.getString(StringRes.weChatFollowed)
                binding.weChatInviteStatus.setTextColor(getColor(context, ColorRes.weChatFollowedText))
            }
            // The row is only made clickable here, after a successful status check.
            binding.wechatOA.isClickable = true
        }
    }

    /**
     * Called from onCreate and onReResume only while logged in; if the sync fails, the row keeps
     * the colour set earlier.
     */
    private fun updateEjzbAuthInfo() = CoroutineLauncher.start(activity) {
        val result = SwitchSettings.syncer.sync(UserMetaKey.EJZB_AUTH)
        if (result is OkResult) {
            refreshAccountSettings()
        }
    }
}
