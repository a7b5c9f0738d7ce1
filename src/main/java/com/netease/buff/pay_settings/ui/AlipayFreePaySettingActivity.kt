/*
 * Loads the agreement's state and fills the switch, account and state text from it, and only then
 * hooks the switch so that a toggle by the user binds or unbinds the agreement. After either
 * request, whether it succeeds or fails, the state is loaded again. That reload rewires the switch
 * from the server's answer.
 */
package com.netease.buff.pay_settings.ui

import android.content.Intent
import android.os.Bundle
import com.netease.buff.core.BuffActivity
import com.netease.buff.core.network.MessageResult
import com.netease.buff.core.network.OkResult
import com.netease.buff.databinding.AlipayFreePaySettingBinding
import com.netease.ps.sparrow.activity.ActivityLaunchable
import kotlinx.coroutines.launch
import pay.settings.request.AlipayFreePayBindRequest
import pay.settings.request.AlipayFreePayStateRequest
import pay.settings.request.AlipayFreePayUnbindRequest

/**
 * Shows the Alipay free pay agreement (its account and state) and opens or closes it.
 */
class AlipayFreePaySettingActivity : BuffActivity() {

    companion object {
        fun start(launchable: ActivityLaunchable) {
            launchable.startLaunchableActivity(Intent(launchable.launchableContext, AlipayFreePaySettingActivity::class.java), null)
        }
    }

    private lateinit var binding: AlipayFreePaySettingBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = AlipayFreePaySettingBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // A retry runs the whole load again, starting from the loading view.
        binding.stateView.setOnRetryListener { load() }
        load()
    }

    private fun load() {
        binding.stateView.showLoading()
        // The listener is taken off before the switch is set from the server, so that setting
        // isChecked is not taken for the user's toggle and does not fire a bind or unbind request;
        // it is put back only once the state has been shown.
        binding.freePaySwitch.setOnCheckedChangeListener(null)
        launch {
            // On a failed load the switch stays without a listener until a retry succeeds.
            when (val result = AlipayFreePayStateRequest().execute()) {
                is MessageResult -> binding.stateView.setFailed(result.message)
                is OkResult -> {
                    binding.stateView.showContent()
                    val data = result.data.data
                    binding.freePaySwitch.isChecked = data.opened
                    binding.account.text = data.alipayAccount.orEmpty()
                    binding.stateText.text = data.stateText.orEmpty()
                    binding.freePaySwitch.setOnCheckedChangeListener { _, checked -> switch(checked) }
                }
            }
        }
    }

    private fun switch(open: Boolean) {
        // Disabled while the request runs, so a second toggle cannot start another request before
        // the first one answers.
        binding.freePaySwitch.isEnabled = false
        launch {
            // A switch turned on binds the agreement; a switch turned off unbinds it.
            val result = if (open) AlipayFreePayBindRequest().execute() else AlipayFreePayUnbindRequest().execute()
            binding.freePaySwitch.isEnabled = true
            if (result is MessageResult) {
                toastShort(result.message)
            }
            // The agreement's state is read again either way, as the server now has it.
            load()
        }
    }
}
