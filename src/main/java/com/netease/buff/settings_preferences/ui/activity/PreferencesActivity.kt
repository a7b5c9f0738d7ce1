/*
 * Shows the account preference screen as a set of rows, each bound from the stored user in
 * PersistentConfig or from app config and re-bound whenever that state may have changed. Most
 * server-backed switches follow one path: the check listener sends a UserPreferencesRequest. On
 * OkResult the stored user is replaced through AccountManager.updateUser; on MessageResult a toast
 * appears and the switch is put back to the stored value. initAll binds every row on create and
 * again after login, while onResume re-binds only the rows that other screens opened from here can
 * change. The call and SMS switches go through setupConfirmSwitch and confirmAndUpdate, which add
 * a confirmation dialog.
 */
package com.netease.buff.settings_preferences.ui.activity

import app.account.AccountManager
import android.annotation.SuppressLint
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.widget.CompoundButton
import androidx.appcompat.widget.SwitchCompat
import androidx.core.text.color
import androidx.core.text.scale
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import app.endpoints.OkResult
import xe.InventoryPriceSource as PriceSourceType
import appconfig.AppConfig
import appconfig.InspectionConfig
import com.netease.buff.account.model.User
import com.netease.buff.account.model.UserMetaListResponse
import com.netease.buff.core.BuffActivity
import com.netease.buff.core.PersistentConfig
import com.netease.buff.core.model.BasicJsonResponse
import com.netease.buff.core.model.config.isSwitchOn
import com.netease.buff.core.network.ApiRequest
import com.netease.buff.core.network.MessageResult
import com.netease.buff.core.network.ValidatedResult
import com.netease.buff.R
import com.netease.buff.databinding.ActivityPreferencesBinding
import com.netease.buff.settings_preferences.ui.activity.assetBackground.InspectionThumbnailBackgroundPickerActivity
import com.netease.buff.settings_preferences.ui.activity.languages.LanguagePreferencesActivity
import com.netease.buff.userCenter.model.CurrencyInfo
import ui.dialog.DialogBuilderHelper
import features.AppFeatureFlags
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import app.like.CurrencyFormatter
import app.like.InspectionThumbnailManager
import app.like.TagDisplayConfig
import languages.LanguageHelper
import app.userinfo.config.UserInfoConfigStore
import app.userCenter.request.InspectionThumbnailPreferenceRequest
import app.userCenter.request.UserPreferencesRequest
import session.SteamSessionManager
import app.market.steam.SteamAccountManager
import trade.WeaponCaseTradeManager
import com.netease.buff.account.network.SwitchSettings
import com.netease.buff.account.network.SwitchSettings.Key as UserMetaKey
import extensions.appendSpanned
import extensions.clickWithDebounce
import extensions.getColorCompat
import extensions.hide
import extensions.launchOnUI
import extensions.loadImage
import extensions.show
import extensions.withIOContext

class PreferencesActivity : BuffActivity() {

    /**
     * Assigned in onCreate before initAll runs, so every init and update method needs onCreate to
     * have run first.
     */
    lateinit var viewBinding: ActivityPreferencesBinding

    /**
     * Holds the in-flight auto remark request; toggleAutoRemark cancels it before starting another
     * so only the latest choice reaches the server and re-binds the switch.
     */
    var autoRemarkJob: Job? = null

    /**
     * Same role as autoRemarkJob for the call notification switch, replaced in the update action
     * built by initCallNotification.
     */
    var callNotificationJob: Job? = null

    /**
     * Same role as autoRemarkJob for the SMS notification switch, replaced in the update action
     * built by initSmsNotification.
     */
    var smsNotificationJob: Job? = null

    /**
     * Binds every row from current state; fetchPermissions is skipped when logged out, so the
     * recommendation row then depends only on the cached adult flag read in onResume.
     */
    private fun initAll() {
        initShowSteamPriceSwitch()
        initPriceCurrency()
        if (AppFeatureFlags.isLoggedIn()) {
            fetchPermissions()
        }
        initInventoryPriceSource()
        initInventoryPublicSwitch()
        initInspectionThumbnail()
        initLanguage()
        initBargainSwitch()
        initSteamSession()
        initSmsNotification()
        initCallNotification()
        initAutoRemark()
        initVideoAutoPlay()
        initEvdeNiaTrade()
    }

    /**
     * The row appears only when the trade feature is enabled in AppConfig; its status text is
     * empty unless WeaponCaseTradeManager reports it enabled, and a tap opens the trade screen
     * only if a Steam account is bound.
     */
    fun initEvdeNiaTrade() {
        if (AppConfig.isEvdeNiaTradeEnabled()) {
            viewBinding.evdeNiaTradeContainer.show()
            viewBinding.evdeNiaTradeTitle.text = getString(R.string.preferences_weapon_case_trade_title)
            viewBinding.evdeNiaTradeStatus.text =
                if (WeaponCaseTradeManager.isEnabled()) getString(R.string.preferences_weapon_case_trade_enabled) else ""
            viewBinding.evdeNiaTradeContainer.clickWithDebounce {
                requireSteamAccount {
                    EvdeNiaTradeActivity.launch(this)
                }
            }
        } else {
            viewBinding.evdeNiaTradeContainer.hide()
        }
    }

    fun hasSteamAccounts(): Boolean = SteamAccountManager.getAccounts().isNotEmpty()

    /**
     * Sends the request on the IO context and then, on both success and failure, calls
     * initAutoRemark. That re-reads the stored user, so a failed request leaves the switch showing
     * the old value. If the user is null on success the coroutine returns before that rebind.
     */
    fun updateAutoRemark(autoRemark: Boolean): Job = launchOnUI {
        val result: ValidatedResult<BasicJsonResponse> = withIOContext {
            UserPreferencesRequest(autoRemark = autoRemark).execute()
        }
        when (result) {
            is MessageResult -> {
                toastLong(result.message)
            }

            is OkResult<*> -> {
                val user = PersistentConfig.user ?: return@launchOnUI
                AccountManager.updateUser(user.copy(allowAutoRemark = autoRemark))
                viewBinding.autoRemarkSwitch.isEnabled = true
            }
        }
        initAutoRemark()
    }

    /**
     * The stored value is compared with the switch's current state, not with isChecked. When the
     * failure branch resets the switch later, the listener calls back in with a state equal to the
     * stored one and this returns. Example: stored true, user unchecks, false differs so a request
     * goes out; on failure isChecked is set to true, and the repeat call stops at this check.
     */
    fun updateInventoryPublic(buttonView: CompoundButton, isChecked: Boolean) {
        val user = PersistentConfig.user ?: return
        if (user.inventoryPublic == buttonView.isChecked) {
            return
        }
        // The switch stays disabled while the request runs, so a second toggle cannot start an
        // overlapping request; both result branches fall through to re-enable it.
        buttonView.isEnabled = false
        launchOnUI {
            when (val result = UserPreferencesRequest(inventoryPublic = isChecked).execute()) {
                is MessageResult -> {
                    toastLong(result.message)
                    buttonView.isChecked = user.inventoryPublic
                }

                is OkResult<*> -> {
                    AccountManager.updateUser(user.copy(inventoryPublic = isChecked))
                }
            }
            buttonView.isEnabled = true
        }
    }

    /**
     * Same flow as updateInventoryPublic, applied to the bargain flag through allowBargain.
     */
    fun updateBargain(buttonView: CompoundButton, isChecked: Boolean) {
        val user = PersistentConfig.user ?: return
        if (user.bargainEnabled == buttonView.isChecked) {
            return
        }
        buttonView.isEnabled = false
        launchOnUI {
            when (val result = UserPreferencesRequest(allowBargain = isChecked).execute()) {
                is MessageResult -> {
                    toastLong(result.message)
                    buttonView.isChecked = user.bargainEnabled
                }

                is OkResult<*> -> {
                    AccountManager.updateUser(user.copy(bargainEnabled = isChecked))
                }
            }
            buttonView.isEnabled = true
        }
    }

    /**
     * Re-enables the switch in both branches and then calls initCallNotification, which rebinds
     * the switch to the stored callNotification value. The switch ends on the new value only if
     * the user was updated.
     */
    fun updateCallNotification(callNotification: Boolean): Job = launchOnUI {
        val result: ValidatedResult<BasicJsonResponse> = withIOContext {
            UserPreferencesRequest(callNotification = callNotification).execute()
        }
        when (result) {
            is MessageResult -> {
                viewBinding.callNotificationSwitch.isEnabled = true
                toastLong(result.message)
            }

            is OkResult<*> -> {
                val user = PersistentConfig.user ?: return@launchOnUI
                AccountManager.updateUser(user.copy(callNotification = callNotification))
                viewBinding.callNotificationSwitch.isEnabled = true
            }
        }
        initCallNotification()
    }

    /**
     * Same flow as updateInventoryPublic, applied to the showSteamPrice flag.
     */
    fun updateShowSteamPrice(buttonView: CompoundButton, isChecked: Boolean) {
        val user = PersistentConfig.user ?: return
        if (user.showSteamPrice == buttonView.isChecked) {
            return
        }
        buttonView.isEnabled = false
        launchOnUI {
            when (val result = UserPreferencesRequest(showSteamPrice = isChecked).execute()) {
                is MessageResult -> {
                    toastLong(result.message)
                    buttonView.isChecked = user.showSteamPrice
                }

                is OkResult<*> -> {
                    AccountManager.updateUser(user.copy(showSteamPrice = isChecked))
                }
            }
            buttonView.isEnabled = true
        }
    }

    /**
     * Mirrors updateCallNotification for smsNotificationEnabled; the closing initSmsNotification
     * rebinds the switch from the stored user.
     */
    fun updateSmsNotification(smsNotification: Boolean): Job = launchOnUI {
        val result: ValidatedResult<BasicJsonResponse> = withIOContext {
            UserPreferencesRequest(smsNotification = smsNotification).execute()
        }
        when (result) {
            is MessageResult -> {
                viewBinding.smsNotificationSwitch.isEnabled = true
                toastLong(result.message)
            }

            is OkResult<*> -> {
                val user = PersistentConfig.user ?: return@launchOnUI
                AccountManager.updateUser(user.copy(smsNotificationEnabled = smsNotification))
                viewBinding.smsNotificationSwitch.isEnabled = true
            }
        }
        initSmsNotification()
    }

    /**
     * Runs on the caller's coroutine. On failure the switch is reset to InspectionConfig's stored
     * value, which the listener's equality check ignores, so no second request follows. The switch
     * is re-enabled whatever the result.
     */
    suspend fun changeUserInspectionThumbnailPreference(on: Boolean) {
        val request: ApiRequest<BasicJsonResponse> = InspectionThumbnailPreferenceRequest(on)
        when (val result = request.execute()) {
            is MessageResult -> {
                toastLong(result.message)
                viewBinding.inspectionThumbnailSwitch.isChecked = InspectionConfig.isInspectionThumbnailOn
            }

            is OkResult<*> -> {
                InspectionConfig.isInspectionThumbnailOn = on
            }
        }
        viewBinding.inspectionThumbnailSwitch.isEnabled = true
    }

    /**
     * Runs action only when SteamAccountManager lists at least one account; otherwise it just
     * shows a short toast and does nothing else.
     */
    fun requireSteamAccount(action: () -> Unit) {
        if (hasSteamAccounts()) {
            action()
        } else {
            toastShort(getString(R.string.preferences_steam_account_required))
        }
    }

    /**
     * Syncs the language picker and adult keys together; on success the response data is cast to
     * UserMetaListResponse and its isAdult flag decides whether the recommendation row shows.
     */
    fun fetchPermissions() {
        lifecycleScope.launchOnUI {
            val result = SwitchSettings.syncer.sync(UserMetaKey.LANGUAGE_PICKER, UserMetaKey.IS_ADULT)
            when (result) {
                is MessageResult -> toastShort(result.message)
                is OkResult<*> -> setAdultState((result.data as UserMetaListResponse).data.userMeta.isAdult)
            }
        }
    }

    /**
     * Returns when the stored value already equals enabled, which covers the callback that fires
     * when initAutoRemark sets the switch back to the stored value.
     */
    fun toggleAutoRemark(enabled: Boolean) {
        val user: User = PersistentConfig.user ?: return
        if (user.allowAutoRemark == enabled) {
            return
        }
        val update: () -> Unit = {
            viewBinding.autoRemarkSwitch.isEnabled = false
            autoRemarkJob?.cancel()
            autoRemarkJob = updateAutoRemark(enabled)
        }
        // Only enabling can show the alert, and only until autoRemarkAlertShown is set. Only the
        // cancel button sets that flag, so after a confirm the alert can appear again on the next
        // enable.
        if (enabled) {
            if (!PersistentConfig.autoRemarkAlertShown) {
                DialogBuilderHelper.create(activity)
                    .title(R.string.preferences_auto_remark_alert_title)
                    .message(R.string.preferences_auto_remark_alert_message)
                    .positive(R.string.preferences_confirm) { _, _ -> update() }
                    .negative(R.string.preferences_cancel) { _, _ ->
                        PersistentConfig.autoRemarkAlertShown = true
                        // Cancelling leaves the user unchanged, so rebinding from the stored user
                        // turns the switch back off.
                        initAutoRemark()
                    }
                    .cancelable(false)
                    .show()
            } else {
                update()
            }
        } else {
            update()
        }
    }

    /**
     * The dialog shows only when shouldAlert is true and a message id is given. Cancelling hands
     * the original state back to setupConfirmSwitch, which restores the switch with its listener
     * detached, so the revert starts no new confirmation or update.
     */
    fun confirmAndUpdate(
        isChecked: Boolean,
        confirmMessageId: Int?,
        shouldAlert: Boolean,
        buttonView: SwitchCompat,
        buttonOriginCheckStatus: Boolean,
        updateAction: (Boolean) -> Unit
    ) {
        if (shouldAlert && confirmMessageId != null) {
            DialogBuilderHelper.create(activity)
                .message(confirmMessageId)
                .positive(R.string.preferences_confirm) { _, _ -> updateAction(isChecked) }
                .negative(R.string.preferences_cancel) { _, _ ->
                    setupConfirmSwitch(buttonView, buttonOriginCheckStatus, confirmMessageId, updateAction)
                }
                .cancelable(false)
                .show()
        } else {
            updateAction(isChecked)
        }
    }

    /**
     * With no stored user the switch defaults to on. When logged out the change is reverted and a
     * login is requested with an empty action, so the toggle is not applied after login.
     */
    fun initBargainSwitch() {
        viewBinding.bargainSwitch.isChecked = PersistentConfig.user?.bargainEnabled ?: true
        viewBinding.bargainSwitch.setOnCheckedChangeListener { buttonView, isChecked ->
            if (!AppFeatureFlags.isLoggedIn()) {
                viewBinding.bargainSwitch.isChecked = !isChecked
                AppFeatureFlags.runWithLogin(activity) {}
            } else {
                updateBargain(buttonView, isChecked)
            }
        }
    }

    /**
     * The auto-language switch replaces the picker here; the picked-language label is hidden and
     * the title changes to the auto variant.
     */
    fun initAutoLanguage() {
        viewBinding.languageTitle.text = getString(R.string.preferences_language_auto)
        viewBinding.languagePicked.hide()
        viewBinding.autoLanguageSwitch.isChecked = TagDisplayConfig.autoLanguageEnabled()
        viewBinding.autoLanguageSwitch.setOnCheckedChangeListener { _, isChecked ->
            lifecycleScope.launchOnUI {
                // The language flow runs in a coroutine tied to this activity's lifecycle.
                LanguageHelper.applyCurrentLanguage(this@PreferencesActivity, isChecked)
            }
        }
    }

    /**
     * isChecked is set while the previous listener may still be attached. Such a callback reaches
     * toggleAutoRemark with the stored value and returns at its equality check.
     */
    fun initAutoRemark() {
        val autoRemark: Boolean? = PersistentConfig.user?.allowAutoRemark
        viewBinding.autoRemarkSwitch.isChecked = autoRemark ?: false
        viewBinding.autoRemarkSwitch.isEnabled = true
        viewBinding.autoRemarkSwitch.setOnCheckedChangeListener { _, isChecked ->
            if (AppFeatureFlags.isLoggedIn()) {
                toggleAutoRemark(isChecked)
            } else {
                // When logged out the change is undone at once, and the same toggle is replayed
                // through toggleAutoRemark once login succeeds.
                viewBinding.autoRemarkSwitch.isChecked = !isChecked
                AppFeatureFlags.runWithLogin(activity) {
                    toggleAutoRemark(isChecked)
                }
            }
        }
    }

    /**
     * Same pattern as initBargainSwitch for the inventory-public flag, which also defaults to on
     * when no user is stored.
     */
    fun initInventoryPublicSwitch() {
        viewBinding.inventoryPublicSwitch.isChecked = PersistentConfig.user?.inventoryPublic ?: true
        viewBinding.inventoryPublicSwitch.setOnCheckedChangeListener { buttonView, isChecked ->
            if (!AppFeatureFlags.isLoggedIn()) {
                viewBinding.inventoryPublicSwitch.isChecked = !isChecked
                AppFeatureFlags.runWithLogin(activity) {}
            } else {
                updateInventoryPublic(buttonView, isChecked)
            }
        }
    }

    /**
     * Builds a two-line title: the main text, then a subtitle scaled to 0.857 of the size and
     * drawn in the secondary text color.
     */
    fun initCallNotification() {
        val title = SpannableStringBuilder()
        title.appendSpanned(getString(R.string.preferences_call_notification_title))
        title.appendSpanned("\n")
        title.scale(0.857f) {
            color(getColorCompat(R.color.text_secondary)) {
                appendSpanned(getString(R.string.preferences_call_notification_subtitle))
            }
        }
        viewBinding.callNotificationTitle.text = title
        // Binds to the stored callNotification flag, defaulting to off. The update action disables
        // the switch and replaces any pending request with a new one.
        setupConfirmSwitch(
            viewBinding.callNotificationSwitch,
            PersistentConfig.user?.callNotification ?: false,
            R.string.preferences_call_notification_alert
        ) {
            viewBinding.callNotificationSwitch.isEnabled = false
            callNotificationJob?.cancel()
            callNotificationJob = updateCallNotification(it)
        }
    }

    /**
     * Called on create, on resume and whenever InspectionThumbnailManager emits a change, so both
     * thumbnail rows follow the latest state.
     */
    fun initInspectionThumbnail() {
        initInspectionThumbnailSwitch()
        initInspectionThumbnailBackground()
    }

    /**
     * The row needs both the background to be available and the remote
     * inspectionThumbnailBackground switch to be on; a placeholder color shows while the image
     * loads.
     */
    fun initInspectionThumbnailBackground() {
        if (InspectionConfig.isBackgroundAvailable() &&
            isSwitchOn(PersistentConfig.appDataConfig.switches.inspectionThumbnailBackground)
        ) {
            viewBinding.inspectionThumbnailContainer.show()
            viewBinding.inspectionThumbnailBackground.loadImage(
                InspectionThumbnailManager.url,
                ColorDrawable(getColorCompat(R.color.placeholder_background)),
                crossFade = false,
                centerCrop = true
            )
            viewBinding.inspectionThumbnailContainer.clickWithDebounce {
                InspectionThumbnailBackgroundPickerActivity.launch(activity)
            }
            return
        }
        viewBinding.inspectionThumbnailContainer.hide()
    }

    /**
     * Hides the whole row when the switch is not available; the equality check in the listener
     * keeps a programmatic reset from sending a request.
     */
    fun initInspectionThumbnailSwitch() {
        if (!InspectionConfig.isSwitchAvailable()) {
            viewBinding.inspectionThumbnailSwitchContainer.hide()
            return
        }
        viewBinding.inspectionThumbnailSwitchContainer.show()
        viewBinding.inspectionThumbnailSwitch.isChecked = InspectionConfig.isInspectionThumbnailOn
        viewBinding.inspectionThumbnailSwitch.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked == InspectionConfig.isInspectionThumbnailOn) {
                return@setOnCheckedChangeListener
            }
            viewBinding.inspectionThumbnailSwitch.isEnabled = false
            launchOnUI {
                changeUserInspectionThumbnailPreference(isChecked)
            }
        }
    }

    /**
     * Finds the enum entry whose value matches the stored source; a null user, a null source or an
     * unmatched value all fall back to Defaults.preferred().
     */
    fun initInventoryPriceSource() {
        val priceSource = PersistentConfig.user?.inventoryPriceSource?.let { source ->
            PriceSourceType.values().firstOrNull { it.value == source }
        } ?: PriceSourceType.Defaults.preferred()
        viewBinding.inventoryPriceSource.text = getString(priceSource.nameRes)
        viewBinding.inventoryPriceSourceContainer.clickWithDebounce {
            AppFeatureFlags.runWithLogin(activity) {
                InventoryPriceSourceActivity.launch(this)
            }
        }
    }

    /**
     * Binding must be inflated and set before initAll, since every init method writes through
     * viewBinding.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        viewBinding = ActivityPreferencesBinding.inflate(layoutInflater)
        setContentView(viewBinding.root)
        initAll()
        // repeatOnLifecycle with CREATED keeps collecting until the activity is destroyed, so
        // thumbnail changes re-bind the rows even while the screen is in the background.
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.CREATED) {
                InspectionThumbnailManager.changes.collect {
                    initInspectionThumbnail()
                }
            }
        }
    }

    /**
     * After login the stored user exists and fetchPermissions can run, so every row is rebuilt
     * rather than only the changed ones.
     */
    override fun onLoggedIn() {
        super.onLoggedIn()
        initAll()
    }

    /**
     * Re-binds rows whose values can change in screens opened from here, such as currency, Steam
     * session, price source, thumbnail background and trade.
     */
    override fun onResume() {
        super.onResume()
        initPriceCurrency()
        initSteamSession()
        initInventoryPriceSource()
        initInspectionThumbnail()
        // A missing cached adult flag counts as false and hides the recommendation row; a later
        // fetchPermissions result can show it again.
        val isAdult: Boolean? = AppConfig.isAdultConfig().get()
        setAdultState(isAdult ?: false)
        initEvdeNiaTrade()
    }

    /**
     * Chooses between the full language picker and the simple auto-language switch, based on the
     * picker permission in UserInfoConfigStore.
     */
    fun initLanguage() {
        if (UserInfoConfigStore.hasLanguagePickerPermissionForLocaleManager) {
            initLanguagePicker()
        } else {
            initAutoLanguage()
        }
    }

    fun initLanguagePicker() {
        viewBinding.languageTitle.text = getString(R.string.preferences_language)
        viewBinding.languagePicked.show()
        viewBinding.languagePicked.text = TagDisplayConfig.currentConfig.name
        viewBinding.autoLanguageSwitch.hide()
        viewBinding.languageContainer.clickWithDebounce {
            LanguagePreferencesActivity.launch(activity)
        }
    }

    /**
     * The status text reflects AppConfig's personal recommendation flag at call time; the settings
     * screen opens only after login.
     */
    fun setAdultState(isAdult: Boolean) {
        if (isAdult) {
            viewBinding.recommendationStatus.text = getString(
                if (AppConfig.isPersonalRecommendationEnabled()) R.string.preferences_recommendation_on
                else R.string.preferences_recommendation_off
            )
            viewBinding.recommendationSettings.clickWithDebounce {
                AppFeatureFlags.runWithLogin(this) {
                    RecommendationSettingsActivity.launch(this)
                }
            }
            viewBinding.recommendationSettings.show()
        } else {
            viewBinding.recommendationSettings.hide()
        }
    }

    fun initShowSteamPriceSwitch() {
        viewBinding.showSteamPriceSwitch.isChecked = PersistentConfig.user?.showSteamPrice ?: true
        viewBinding.showSteamPriceSwitch.setOnCheckedChangeListener { buttonView, isChecked ->
            if (!AppFeatureFlags.isLoggedIn()) {
                viewBinding.showSteamPriceSwitch.isChecked = !isChecked
                AppFeatureFlags.runWithLogin(activity) {}
            } else {
                updateShowSteamPrice(buttonView, isChecked)
            }
        }
    }

    /**
     * Same as initCallNotification without the custom title, bound to the stored
     * smsNotificationEnabled flag, which defaults to off.
     */
    fun initSmsNotification() {
        setupConfirmSwitch(
            viewBinding.smsNotificationSwitch,
            PersistentConfig.user?.smsNotificationEnabled ?: false,
            R.string.preferences_sms_notification_alert
        ) {
            viewBinding.smsNotificationSwitch.isEnabled = false
            smsNotificationJob?.cancel()
            smsNotificationJob = updateSmsNotification(it)
        }
    }

    /**
     * Displays code then symbol in parentheses, for example "EUR (€)". The hint names the base
     * currency from CurrencyInfo.baseCurrencyNameRes.
     */
    @SuppressLint("SetTextI18n")
    fun initPriceCurrency() {
        val currency: CurrencyInfo = CurrencyFormatter.currencyInfo
        viewBinding.priceCurrency.text = currency.code + " (" + currency.symbol + ")"
        viewBinding.priceCurrencyContainer.clickWithDebounce {
            CurrencySelectorActivity.launch(this)
        }
        viewBinding.priceCurrencyHint.text =
            getString(R.string.preferences_price_currency_hint, getString(CurrencyInfo.baseCurrencyNameRes()))
    }

    /**
     * Hidden when the Steam session feature is disabled; otherwise the status shows on or off from
     * SteamSessionManager, and a tap needs a bound Steam account.
     */
    fun initSteamSession() {
        if (AppConfig.isSteamSessionEnabled()) {
            viewBinding.steamSessionContainer.show()
            viewBinding.steamSessionTitle.text = getString(R.string.preferences_steam_session_title)
            viewBinding.steamSessionStatus.text =
                if (SteamSessionManager.isActive()) getString(R.string.preferences_steam_session_on)
                else getString(R.string.preferences_steam_session_off)
            viewBinding.steamSessionContainer.clickWithDebounce {
                requireSteamAccount {
                    SteamSessionActivity.launch(this)
                }
            }
        } else {
            viewBinding.steamSessionContainer.hide()
        }
    }

    /**
     * Binds [button] to its stored state; turning it off asks for confirmation with [message] first.
     */
    fun setupConfirmSwitch(
        button: SwitchCompat,
        buttonOriginCheckStatus: Boolean,
        message: Int?,
        updateAction: (Boolean) -> Unit
    ) {
        // Detaching first means restoring the stored state cannot reach the old listener and start
        // a confirmation or request.
        button.setOnCheckedChangeListener(null)
        button.isChecked = buttonOriginCheckStatus
        button.isEnabled = true
        button.setOnCheckedChangeListener { _, isChecked ->
            if (AppFeatureFlags.isLoggedIn()) {
                // shouldAlert is !isChecked. Example: the switch is on and the user turns it off,
                // so isChecked is false and the dialog shows; turning it on skips the dialog and
                // runs updateAction at once.
                confirmAndUpdate(isChecked, message, !isChecked, button, buttonOriginCheckStatus, updateAction)
            } else {
                // When logged out the change is undone, then the same confirm-and-update step runs
                // after login.
                button.isChecked = !isChecked
                AppFeatureFlags.runWithLogin(activity) {
                    confirmAndUpdate(isChecked, message, !isChecked, button, buttonOriginCheckStatus, updateAction)
                }
            }
        }
    }

    /**
     * Stored only in local AppConfig.videoAutoPlay; no request is sent and no login is required.
     */
    fun initVideoAutoPlay() {
        viewBinding.videoAutoPlayContainer.show()
        viewBinding.videoAutoPlaySwitch.isChecked = AppConfig.videoAutoPlay
        viewBinding.videoAutoPlaySwitch.isEnabled = true
        viewBinding.videoAutoPlaySwitch.setOnCheckedChangeListener { _, isChecked ->
            AppConfig.videoAutoPlay = isChecked
        }
    }
}
