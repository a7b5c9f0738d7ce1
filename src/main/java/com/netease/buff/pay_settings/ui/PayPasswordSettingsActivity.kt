package com.netease.buff.pay_settings.ui

import android.content.Intent
import android.os.Bundle
import com.netease.buff.account.network.SwitchSettings
import com.netease.buff.core.BuffActivity
import com.netease.buff.core.network.MessageResult
import com.netease.buff.core.network.OkResult
import com.netease.buff.databinding.PayPasswordSettingsBinding
import com.netease.ps.sparrow.activity.ActivityLaunchable
import kotlinx.coroutines.launch
import pay.settings.request.PayPasswordSwitchRequest

/**
 * Turns paying with the pay password on or off.
 */
class PayPasswordSettingsActivity : BuffActivity() {

    companion object {
        fun start(launchable: ActivityLaunchable) {
            launchable.startLaunchableActivity(Intent(launchable.launchableContext, PayPasswordSettingsActivity::class.java), null)
        }
    }

    private lateinit var binding: PayPasswordSettingsBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = PayPasswordSettingsBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.stateView.setOnRetryListener { load() }
        load()
    }

    private fun load() {
        binding.stateView.showLoading()
        binding.allowSwitch.setOnCheckedChangeListener(null)
        launch {
            when (val result = SwitchSettings.syncer.sync(SwitchSettings.Key.ALLOW_PAY_PASSWORD)) {
                is MessageResult -> binding.stateView.setFailed(result.message)
                is OkResult -> {
                    binding.stateView.showContent()
                    binding.allowSwitch.isChecked = result.data.data.userMetaList.allowPayPassword == true
                    binding.allowSwitch.setOnCheckedChangeListener { _, checked -> switch(checked) }
                }
            }
        }
    }

    private fun switch(allow: Boolean) {
        binding.allowSwitch.isEnabled = false
        launch {
            val result = PayPasswordSwitchRequest(allow, null).execute()
            binding.allowSwitch.isEnabled = true
            // A refused change shows why and puts the switch back as the server has it.
            if (result is MessageResult) {
                toastShort(result.message)
                load()
            }
        }
    }
}
