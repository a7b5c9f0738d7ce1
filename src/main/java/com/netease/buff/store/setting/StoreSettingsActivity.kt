/*
 * Screen where a logged-in seller views and changes store settings: the store name, whether the
 * store is online, and an optional daily auto-offline time. On login or resume, initStatus uses
 * the cached StoreStatus.current or loads the status from the network, then showStatus fills in
 * the three sections. Each switch toggle or time pick disables the other controls and sends a
 * complete StoreStatusUpdate built from both switches and the time stored in the tag on
 * autoOfflineTime. If the call fails, the controls are restored to their previous values.
 * storeStatus holds the last confirmed status, and the listeners use it to skip changes that
 * already match.
 */
package com.netease.buff.store.setting

import com.netease.buff.databinding.StoreSettingsBinding
import app.userCenter.request.StoreStatusUpdate
import app.userCenter.request.StoreStatusRequest
import utils.fadeIn
import utils.fadeOut
import extensions.hide
import kotlinx.coroutines.launch
import extensions.setOnClick
import extensions.show
import android.annotation.SuppressLint
import android.app.TimePickerDialog
import android.os.Bundle
import android.view.View
import android.widget.CompoundButton
import android.widget.TextView
import android.widget.TimePicker
import androidx.appcompat.widget.SwitchCompat
import kotlinx.coroutines.Job
import com.netease.buff.R
import com.netease.buff.core.BuffActivity
import com.netease.buff.core.PersistentConfig
import com.netease.buff.core.network.MessageResult
import com.netease.buff.userCenter.model.StoreStatus
import com.netease.buff.userCenter.network.response.StoreStatusResponse
import com.netease.buff.widget.view.BuffLoadingView
import java.util.TimeZone
import listener.ClickListener
import features.AppFeatureFlags
import app.prompt.showPrompt
import app.endpoints.OkResult
import router.StoreSettingsRouter
import ze.TimePickerStyles

class StoreSettingsActivity : BuffActivity() {

    companion object {

        /**
         * Fallback auto-offline time of 23:00, used when neither the view tag nor a persisted time
         * is available.
         */
        const val TIME_DEFAULT_HOUR = 23
        const val TIME_DEFAULT_MINUTE = 0

    }

    /**
     * Compared against switch states in the change listeners. A null value counts as offline and
     * as auto-offline off.
     */
    private var storeStatus: StoreStatus? = null

    private lateinit var binding: StoreSettingsBinding

    private val autoOfflineSwitch: SwitchCompat
        get() = binding.autoOfflineSwitch

    private val autoOfflineTime: TextView
        get() = binding.autoOfflineTime

    private val onlineSwitch: SwitchCompat
        get() = binding.onlineSwitch

    /**
     * A null or blank user id stops the load with an error instead of sending a request. Any
     * non-OK result is cast to MessageResult to read its message.
     */
    private fun load(): Job {
        return launch {
            val store = PersistentConfig.user?.id
            if (store == null || store.isBlank()) {
                showError("UID should not be empty")
                return@launch
            }

            when (val result = StoreStatusRequest(store).seed()) {
                is OkResult<StoreStatusResponse> -> {
                    storeStatus = result.data.storeStatus
                    showStatus(result.data.storeStatus)
                }
                else -> showError((result as MessageResult<StoreStatusResponse>).message)
            }
        }
    }

    /**
     * With no cached status, the settings are hidden behind the loading view, and its retry button
     * calls load again. storeStatus is set before showStatus so the listeners from an earlier bind
     * see the new values.
     */
    private fun initStatus() {
        val status = StoreStatus.current
        storeStatus = status
        if (status == null) {
            binding.settingsContainer.hide()
            binding.loadingView.showLoading()
            binding.loadingView.setOnRetryListener { load() }

            load()
        } else {
            showStatus(status)
        }
    }

    /**
     * Switches the loading view to its content before binding, so a status arriving after a load
     * replaces the spinner.
     */
    private fun showStatus(status: StoreStatus) {
        binding.loadingView.showContent()
        binding.settingsContainer.show()

        bindStoreName(status)
        bindOnline(status)
        bindOffline(status)
    }

    private fun bindStoreName(status: StoreStatus) {
        binding.storeName.text = if (status.hasSetStoreName) {
            status.sellerInfo.nickname
        } else {
            getString(R.string.storeNamePlaceholder)
        }
        binding.storeNameContainer.setOnClick {
            // An empty string is passed when no name is set, so the placeholder text is never
            // handed on as the current name.
            startActivity(StoreSettingsRouter.storeIntent(activity, true, if (status.hasSetStoreName) status.sellerInfo.nickname else ""))
        }
    }

    private fun bindOnline(status: StoreStatus) {
        // The switch is checked only when storeState equals the ONLINE value. On a rebind, the old
        // listener fires here but returns early because storeStatus already matches.
        onlineSwitch.isChecked = status.storeState == StoreStatus.OnlineState.ONLINE.value
        onlineSwitch.setOnCheckedChangeListener { button, isChecked -> onOnlineChanged(button, isChecked) }
    }

    fun notifyOfflineChanged(isChecked: Boolean) {

    }

    /**
     * The time is shown only when autoOffline is true and both raw hour and minute are non-null.
     * Otherwise it stays hidden, even if the switch is on.
     */
    private fun bindOffline(status: StoreStatus) {
        val offlineHour = status.getAutoOfflineHourRaw()
        val offlineMinute = status.getAutoOfflineMinuteRaw()
        val offlineStatus = status.autoOffline == true
        autoOfflineSwitch.isChecked = offlineStatus
        if (offlineStatus && offlineHour != null && offlineMinute != null) {
            autoOfflineTime.show()
            setOfflineTime(offlineHour, offlineMinute)
            notifyOfflineChanged(true)
        } else {
            autoOfflineTime.hide()
            notifyOfflineChanged(false)
        }

        autoOfflineSwitch.setOnCheckedChangeListener { button, isChecked -> onAutoOfflineChanged(button, isChecked) }
        autoOfflineTime.setOnClickListener(timeClickListener)
    }

    private fun onAutoOfflineChanged(button: CompoundButton, isChecked: Boolean) {
        // Returns when the switch already agrees with the confirmed state. For example, the
        // rollback in onFailure sets isChecked back, which fires this listener again, and this
        // check stops a second request.
        if ((storeStatus?.autoOffline == true) == button.isChecked) {
            return
        }

        // Runs before the request so that setOfflineTime has stored the time tag that
        // performChangeStatus reads.
        applyOfflineState(isChecked)

        onlineSwitch.isEnabled = false
        autoOfflineTime.isEnabled = false
        button.isEnabled = false

        performChangeStatus(
            onFailure = {
                toastLong(it.message)

                onlineSwitch.isEnabled = true
                autoOfflineTime.isEnabled = true
                button.isEnabled = true
                button.isChecked = !isChecked
                applyOfflineState(!isChecked)
            },
            onSuccess = {
                storeStatus = it.storeStatus
                button.isEnabled = true
                onlineSwitch.isEnabled = true
                autoOfflineTime.isEnabled = true
            }
        )
    }

    /**
     * Picks the displayed time in this order: keep existing text, then the persisted time, then
     * 23:00. Only the default case shows the view without a fade.
     */
    private fun applyOfflineState(isChecked: Boolean) {
        if (isChecked) {
            val time = PersistentConfig.storeOfflineTimeOrNull
            if (autoOfflineTime.text.isNotBlank()) {
                autoOfflineTime.fadeIn()
            } else if (time != null) {
                setOfflineTime(time.first, time.second)
                autoOfflineTime.fadeIn()
            } else {
                setOfflineTime(TIME_DEFAULT_HOUR, TIME_DEFAULT_MINUTE)
                autoOfflineTime.show()
            }
        } else {
            autoOfflineTime.fadeOut()
        }
        notifyOfflineChanged(isChecked)
    }


    @SuppressLint("SetTextI18n")
    private fun setOfflineTime(hour: Int, minute: Int) {
        // Persists the pair and formats it with two digits each, e.g. (9, 5) becomes "09:05".
        // Every call overwrites the persisted time, including rollbacks.
        PersistentConfig.setStoreOfflineTime(hour to minute)
        autoOfflineTime.text = "${"%02d".format(hour)}:${"%02d".format(minute)}"
        // The selected (hour, minute) pair is kept on the view for later requests
        autoOfflineTime.setTag(R.id.storeTimeTag, hour to minute)
    }

    private fun onOnlineChanged(button: CompoundButton, isChecked: Boolean) {
        // Same guard as onAutoOfflineChanged. A failed request flips the switch back, and this
        // check keeps that flip from sending another update.
        if ((storeStatus?.storeState == StoreStatus.OnlineState.ONLINE.value) == button.isChecked) {
            return
        }

        button.isEnabled = false
        autoOfflineSwitch.isEnabled = false
        autoOfflineTime.isEnabled = false

        performChangeStatus(
            onFailure = {
                toastLong(it.message)

                button.isChecked = !isChecked
                button.isEnabled = true
                autoOfflineSwitch.isEnabled = true
                autoOfflineTime.isEnabled = true
            },
            onSuccess = {
                storeStatus = it.storeStatus

                button.isEnabled = true
                autoOfflineSwitch.isEnabled = true
                autoOfflineTime.isEnabled = true
            }
        )
    }

    private fun performChangeStatus(
        onFailure: (MessageResult<StoreStatusResponse>) -> Unit,
        onSuccess: ((StoreStatusResponse) -> Unit)?
    ): Job {
        // Reads the switches inside the coroutine, so the values sent are those at launch time.
        // Both settings go in every request, even when only one changed.
        return launch {
            val onlineEnabled = onlineSwitch.isChecked
            val isAutoOfflineOpen = autoOfflineSwitch.isChecked
            // When auto-offline is off, or no pair is tagged, hour and minute are sent as null.
            val offlineTime = if (isAutoOfflineOpen) autoOfflineTime.getTag(R.id.storeTimeTag) as? Pair<Int?, Int?> ?: (null to null) else (null to null)
            // Sends the device's default time zone id along with the time.
            StoreStatusUpdate(onlineEnabled, isAutoOfflineOpen, offlineTime.first, offlineTime.second, TimeZone.getDefault().id).call(
                onFailure = onFailure,
                onSuccess = {
                    it.storeStatus.alipayZftConfirmEntry.showPrompt(activity)
                    onSuccess?.invoke(it)
                }
            )
        }
    }

    /**
     * The new time is applied and tagged before the request so that the request carries it. On
     * failure, initHour and initMinute (the values the picker opened with) are written back.
     */
    private fun onTimePicked(initHour: Int, initMinute: Int, timePicker: TimePicker, hourOfDay: Int, minute: Int) {
        onlineSwitch.isEnabled = false
        autoOfflineSwitch.isEnabled = false

        setOfflineTime(hourOfDay, minute)

        performChangeStatus(
            onFailure = {
                toastLong(it.message)

                onlineSwitch.isEnabled = true
                autoOfflineSwitch.isEnabled = true
                setOfflineTime(initHour, initMinute)
            },
            onSuccess = {
                storeStatus = it.storeStatus
                onlineSwitch.isEnabled = true
                autoOfflineSwitch.isEnabled = true
            }
        )
    }

    /**
     * While the loading view is still loading, errors go to its failed state, which offers retry.
     * After content is shown, they appear as a toast.
     */
    private fun showError(message: String) {
        if (binding.loadingView.state == BuffLoadingView.State.LOADING) {
            binding.loadingView.setFailed(message)
        } else {
            toastLong(message)
        }
    }

    private fun showTimePicker(initHour: Int, initMinute: Int) {
        // Opens a 24-hour picker preset to the given time.
        TimePickerDialog(activity, TimePickerStyles.dialogTheme, { timePicker, hourOfDay, minute -> onTimePicked(initHour, initMinute, timePicker, hourOfDay, minute) }, initHour, initMinute, true).show()
    }

    private val timeClickListener = object : ClickListener() {
        override fun onViewClick(v: View) {
            // Hour and minute fall back separately: first the view tag, then the persisted time,
            // then the defaults.
            val tag = autoOfflineTime.getTag(R.id.storeTimeTag) as? Pair<Int?, Int?> ?: (null to null)
            var hour = tag.first
            var minute = tag.second
            val lastOfflineTime = PersistentConfig.storeOfflineTimeOrNull
            if (hour == null) {
                hour = lastOfflineTime?.first ?: TIME_DEFAULT_HOUR
            }
            if (minute == null) {
                minute = lastOfflineTime?.second ?: TIME_DEFAULT_MINUTE
            }

            showTimePicker(hour, minute)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // binding must be set here, because onResume and every other method read it.
        binding = StoreSettingsBinding.inflate(layoutInflater)
        setContentView(binding.root)
    }

    override fun onLoggedIn() {
        super.onLoggedIn()

        // Rebinds once login completes, since onResume may have shown only the login prompt.
        initStatus()
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so the status is shown again each time the screen returns. When
        // logged out, only the login prompt is visible.
        if (AppFeatureFlags.isLoggedIn()) {
            initStatus()
        } else {
            binding.settingsContainer.hide()
            binding.loadingView.showLoginPrompt()
        }
    }

}
