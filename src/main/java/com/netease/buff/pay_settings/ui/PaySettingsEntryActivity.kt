/*
 * Shows the pay-settings menu with a password entry and an Alipay free-pay entry, each marked
 * enabled or disabled from a user-meta response. onResume reloads through PaySettingsViewModel, or
 * closes the screen when the feature flag is off. loadData switches the state view between
 * loading, failed and content, and applyResponse binds both sections from the result. Tapping a
 * section opens its own settings screen, so coming back here refreshes the statuses.
 */
package com.netease.buff.pay_settings.ui

import android.os.Bundle
import androidx.activity.viewModels
import androidx.core.view.WindowCompat
import com.netease.buff.account.model.UserMetaListResponse
import com.netease.buff.core.BuffActivity
import app.userinfo.config.UserInfoConfigStore
import com.netease.buff.databinding.PaySettingsEntryBinding
import extensions.hide
import extensions.onClick
import extensions.setVisible
import extensions.show
import features.AppFeatureFlags
import com.netease.buff.R
import viewmodel.PaySettingsViewModel

class PaySettingsEntryActivity : BuffActivity() {

  private lateinit var binding: PaySettingsEntryBinding
  private val viewModel by viewModels<PaySettingsViewModel>()

  private fun loadData() {
    binding.stateView.showLoading()
    // The first lambda handles failure by showing the error text and hiding the entries. The
    // second receives the response.
    viewModel.load({
      binding.stateView.setFailed(it.toString())
      binding.paySettingsEntryContainer.hide()
    }, {
      binding.paySettingsEntryContainer.show()
      binding.stateView.showContent()
      applyResponse(it)
    })
  }

  private fun applyResponse(response: UserMetaListResponse) {
    bindPasswordSection(response)
    bindAlipaySection(response)
  }

  private fun bindPasswordSection(response: UserMetaListResponse) {
    val passwordSection = binding.passwordSection.root
    // Visibility follows the local config flag, not the response, and a hidden section is left
    // unbound.
    passwordSection.setVisible(UserInfoConfigStore.showPayPasswordEntry)
    if (!UserInfoConfigStore.showPayPasswordEntry) {
      return
    }
    binding.passwordSection.title.setText(R.string.pay_password_title)
    with(response.data.userMetaList) {
      // Shows enabled only when both flags are true. A null or false in either, such as
      // hasPayPassword true with allowPayPassword null, shows disabled.
      val statusText = if (hasPayPassword == true && allowPayPassword == true) {
        R.string.status_enabled
      } else {
        R.string.status_disabled
      }
      binding.passwordSection.status.setText(statusText)
    }
    passwordSection.onClick {
      PayPasswordSettingsActivity.start(this)
    }
  }

  private fun bindAlipaySection(response: UserMetaListResponse) {
    val allowAlipayFreePayEntry = response.data.userMetaList.allowAlipayFreePayEntry
    val entryView = binding.alipaySection.root
    entryView.setVisible(allowAlipayFreePayEntry)
    // The divider appears only when both sections are visible.
    binding.alipayFreePasswordEnableDivider.setVisible(allowAlipayFreePayEntry && UserInfoConfigStore.showPayPasswordEntry)
    binding.alipaySection.title.setText(R.string.alipay_free_pay_title)
    entryView.onClick {
      AlipayFreePaySettingActivity.start(this)
    }
    val freePayText = response.data.userMetaList.allowAlipayFreePay.let {
      if (it) R.string.status_enabled else R.string.status_disabled
    }
    binding.alipaySection.status.setText(freePayText)
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    binding = PaySettingsEntryBinding.inflate(layoutInflater)
    setContentView(binding.root)
    WindowCompat.setDecorFitsSystemWindows(window, false)
    // Retry reruns the full load, the same path onResume takes.
    binding.stateView.setOnRetryListener { loadData() }
  }

  override fun onResume() {
    super.onResume()
    if (AppFeatureFlags.isPaySettingsSupported) {
      loadData()
    } else {
      finish()
    }
  }
}
