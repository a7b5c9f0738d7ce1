/*
 * The device's details travel as intent extras written by open, so this screen shows them without
 * a request of its own. onCreate reads them back and logs out only a device that is logged in and
 * is not this one. That logout either marks the button failed and toasts the server's message, or
 * returns a result and closes.
 */
package com.netease.buff.settings_account.devices

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.netease.buff.R
import com.netease.buff.core.BuffActivity
import com.netease.buff.core.network.MessageResult
import com.netease.buff.core.network.OkResult
import com.netease.buff.databinding.ActivityLoginDeviceBinding
import com.netease.buff.settings_account.network.request.LoginDeviceKickRequest
import com.netease.buff.settings_account.network.response.LoginDevicesResponse
import com.netease.ps.sparrow.activity.ActivityLaunchable
import extensions.hide
import extensions.launchOnUI
import ui.dialog.HighlightTextFormatter

/**
 * One login device of the account: its name, place and time, and the logout of a device other
 * than this one. A logout ends with RESULT_OK, so the list reloads.
 */
class DevicesLoginManagementActivity : BuffActivity() {

    companion object {
        private const val EXTRA_ID = "id"
        private const val EXTRA_NAME = "name"
        private const val EXTRA_LOCATION = "location"
        private const val EXTRA_TIME = "time"
        private const val EXTRA_KICKABLE = "kickable"

        /**
         * kickable is worked out here, not in the screen: a device with loggedIn true and
         * isLocalDevice false gives true; this device, or one already logged out, gives false.
         */
        fun open(launchable: ActivityLaunchable, requestCode: Int?, item: LoginDevicesResponse.LoginInfo) {
            val intent = Intent(launchable.launchableContext, DevicesLoginManagementActivity::class.java)
                .putExtra(EXTRA_ID, item.id)
                .putExtra(EXTRA_NAME, item.deviceName)
                .putExtra(EXTRA_LOCATION, item.location)
                .putExtra(EXTRA_TIME, item.timeSeconds)
                .putExtra(EXTRA_KICKABLE, item.loggedIn && !item.isLocalDevice)
            launchable.startLaunchableActivity(intent, requestCode)
        }
    }

    private lateinit var binding: ActivityLoginDeviceBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityLoginDeviceBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Without an id there is nothing to log out, so the screen closes at once and return keeps
        // onCreate from filling the views.
        val id = intent.getStringExtra(EXTRA_ID) ?: run {
            finish()
            return
        }
        binding.deviceName.text = intent.getStringExtra(EXTRA_NAME).orEmpty()
        // A missing location shows as "-". timeSeconds is in seconds and is multiplied by 1000
        // into milliseconds before formatting, e.g. 1500 becomes 1500000; a missing time reads as
        // 0.
        binding.deviceTime.text = (intent.getStringExtra(EXTRA_LOCATION) ?: "-") + "   " +
            HighlightTextFormatter.formatTime(intent.getLongExtra(EXTRA_TIME, 0L) * 1000, omitYearIfSame = true)
        // A missing kickable extra counts as false; returning here leaves the hidden button
        // without a click listener.
        if (!intent.getBooleanExtra(EXTRA_KICKABLE, false)) {
            binding.kick.hide()
            return
        }
        binding.kick.setOnClickListener {
            binding.kick.loading()
            launchOnUI {
                when (val result = LoginDeviceKickRequest(id).execute()) {
                    is MessageResult -> {
                        binding.kick.failure()
                        toastLong(result.message)
                    }
                    is OkResult -> {
                        // The result is set before finish so the caller receives it.
                        setResult(Activity.RESULT_OK)
                        finish()
                    }
                }
            }
        }
    }
}
