/*
 * Shows the user's notification switches and sends each toggle to the server, undoing the toggle
 * if the request fails. onCreate fills the switches from the cached user; if there is none, a page
 * loader fetches user info first and then fills them. Each listener compares its switch with the
 * held user copy, so changes made by code, such as undoing a failed toggle, send no request. On
 * success the held user is replaced by an updated copy and saved to AccountStore, while the
 * auction switch keeps its value in UserInfoConfigStore and is re-read after a server sync.
 */
package com.netease.buff.settings_push.ui

import app.account.AccountStore
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.CompoundButton
import com.netease.buff.account.network.SwitchSettings
import com.netease.buff.account.network.UserInfoRequest
import com.netease.buff.account.model.User
import com.netease.buff.core.BuffActivity
import com.netease.buff.core.PersistentConfig
import com.netease.buff.core.network.MessageResult
import app.userinfo.config.UserInfoConfigStore
import com.netease.buff.databinding.ActivityPushSettingsBinding
import utils.clicks
import extensions.exhaustive
import extensions.launchOnUI
import extensions.show
import platform.canOpenNotificationSettings
import request.AllowPriceChangeNotifyRequest
import request.PushSettingRequest
import request.TradeMessageRequest
import request.TradeMessageRequest.NotifyType
import request.WeChatPushRequest
import app.endpoints.OkResult
import ui.dialog.AppInfo
import ui.dialog.PageLoader

/**
 * Lets the user change push notification preferences.
 */
class PushSettingsActivity : BuffActivity() {

  companion object {}

  private lateinit var binding: ActivityPushSettingsBinding

  /**
   * Last server-confirmed settings, which every guard compares against; set only by populate and
   * by success callbacks, and reading it before populate runs throws.
   */
  private lateinit var user: User

  /**
   * Created only when no cached user exists, so the binding is already inflated by the time it is
   * first used.
   */
  private val loader by lazy {
    object : PageLoader(
      binding.loadingView,
      null,
      listOf<View>(
        binding.pushLabel,
        binding.pushDivider,
        binding.pushSwitch,
        binding.pushExtraSwitch,
        binding.weChatPushLabel,
        binding.weChatPushDivider,
        binding.weChatPushSwitch
      ),
      null
    ) {
      /**
       * On success the fresh user is saved to AccountStore before the switches are filled.
       */
      override fun loadData() {
        this@PushSettingsActivity.launchOnUI {
          UserInfoRequest(true).call(
            onFailure = { showFailure(it) },
            onSuccess = { data ->
              AccountStore.updateUser(data.user)
              showLoading()
              populate(data.user)
            }
          )
        }
      }
    }
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    binding = ActivityPushSettingsBinding.inflate(layoutInflater)
    setContentView(binding.root)

    // This local value shadows the field, which populate assigns.
    val user = PersistentConfig.currentUser
    if (user != null) {
      populate(user)
    } else {
      loader.startLoading()
    }
  }

  /**
   * Switches get their values before any listener is attached, so filling them sends no requests.
   */
  private fun populate(initUser: User) {
    user = initUser

    binding.pushSwitch.isChecked = initUser.allowPush
    binding.pushExtraSwitch.isChecked = initUser.allowPushExtra

    binding.weChatPushSwitch.isChecked = initUser.weChatTradePushEnable

    binding.priceChangeNotifySwitch.isChecked = initUser.priceChangeNotifyEnable

    binding.bargainRejectedSwitch.isChecked = initUser.bargainRejectedNotificationEnable
    binding.deliverySwitch.isChecked = initUser.deliveryNotificationEnable
    binding.bargainChatSwitch.isChecked = initUser.bargainChatNotificationEnable

    updateAuctionPushSetting()

    // Shared by both push switches because one request carries both flags. Example: the user holds
    // allowPush=true and allowPushExtra=false, and turning push off sends (false, false). If that
    // fails, push is set back to true, this listener fires again, both switches match the user,
    // and it returns early.
    val onChanged = CompoundButton.OnCheckedChangeListener { button, isChecked ->
      if (user.allowPush == binding.pushSwitch.isChecked && user.allowPushExtra == binding.pushExtraSwitch.isChecked) {
        return@OnCheckedChangeListener
      }
      // Only the toggled switch is disabled, so the other push switch stays usable while the
      // request runs.
      button.isEnabled = false
      launchOnUI {
        // Both values are read when the coroutine runs, not when the listener fires.
        val checked = binding.pushSwitch.isChecked
        val extraChecked = binding.pushExtraSwitch.isChecked
        PushSettingRequest(checked, extraChecked).call(
          onFailure = { result ->
            button.isChecked = !isChecked
            button.isEnabled = true
            toastLong(result.message)
          },
          onSuccess = {
            button.isEnabled = true
            // the second switch is read again, it may have changed while the request was running
            user = user.copy(allowPush = checked, allowPushExtra = binding.pushExtraSwitch.isChecked)
            AccountStore.updateUser(user)
          }
        )
      }
    }
    binding.pushSwitch.setOnCheckedChangeListener(onChanged)
    binding.pushExtraSwitch.setOnCheckedChangeListener(onChanged)

    // The guard stops the failure revert from sending a second request.
    binding.weChatPushSwitch.setOnCheckedChangeListener { buttonView, isChecked ->
      if (user.weChatTradePushEnable == binding.weChatPushSwitch.isChecked) return@setOnCheckedChangeListener
      changeWeChatPushSetting(buttonView, isChecked)
    }

    binding.priceChangeNotifySwitch.setOnCheckedChangeListener { buttonView, isChecked ->
      if (user.priceChangeNotifyEnable == binding.priceChangeNotifySwitch.isChecked) return@setOnCheckedChangeListener
      changeAllowPriceChangeNotifySetting(buttonView, isChecked)
    }

    binding.bargainRejectedSwitch.setOnCheckedChangeListener { buttonView, isChecked ->
      if (user.bargainRejectedNotificationEnable == binding.bargainRejectedSwitch.isChecked) return@setOnCheckedChangeListener
      changeTradeMessageNotifySetting(buttonView, isChecked, NotifyType.BARGAIN_REJECTED)
    }
    binding.deliverySwitch.setOnCheckedChangeListener { buttonView, isChecked ->
      if (user.deliveryNotificationEnable == binding.deliverySwitch.isChecked) return@setOnCheckedChangeListener
      changeTradeMessageNotifySetting(buttonView, isChecked, NotifyType.DELIVERY)
    }
    binding.bargainChatSwitch.setOnCheckedChangeListener { buttonView, isChecked ->
      if (user.bargainChatNotificationEnable == binding.bargainChatSwitch.isChecked) return@setOnCheckedChangeListener
      changeTradeMessageNotifySetting(buttonView, isChecked, NotifyType.BARGAIN_CHAT)
    }

    // The link is shown only when the platform can open notification settings, and it opens them
    // for this app's package.
    if (canOpenNotificationSettings()) {
      binding.moreSettings.show()
      binding.moreSettings.clicks {
        val context: Context = this@PushSettingsActivity
        AppInfo.openNotificationSettings(context, context.packageName)
      }
    }
  }

  /**
   * 竞价推送通知
   */
  private fun populateAuctionPushSetting() = launchOnUI {
    // A missing stored value counts as enabled.
    binding.auctionPushSwitch.isChecked = UserInfoConfigStore.allowAuctionPush.get() ?: true
    // Each call replaces the previous listener. On the second call the old listener still fires
    // when isChecked is set, but the switch then equals the stored value, so it returns without a
    // request.
    binding.auctionPushSwitch.setOnCheckedChangeListener { buttonView, isChecked ->
      if ((UserInfoConfigStore.allowAuctionPush.get() ?: true) == binding.auctionPushSwitch.isChecked) return@setOnCheckedChangeListener
      changeTradeMessageNotifySetting(buttonView, isChecked, NotifyType.AUCTION_PUSH)
    }
  }

  /**
   * 竞价推送设置
   */
  private fun updateAuctionPushSetting() = launchOnUI {
    // show the stored value first, then again once the server value has been fetched
    populateAuctionPushSetting()
    // A MessageResult leaves the stored value on screen; an OkResult re-reads the store, which the
    // sync is expected to have updated.
    val result = SwitchSettings.syncer.sync(SwitchSettings.Key.ALLOW_AUCTION_PUSH)
    when (result) {
      is MessageResult -> {
      }
      is OkResult -> populateAuctionPushSetting()
    }
  }

  /**
   * Same flow as the other change methods: disable the switch, send the request, and on failure
   * flip it back, re-enable it and toast the message. On success, re-enable it and record the new
   * value.
   */
  private fun changeAllowPriceChangeNotifySetting(buttonView: CompoundButton, isChecked: Boolean) {
    buttonView.isEnabled = false
    launchOnUI {
      AllowPriceChangeNotifyRequest(isChecked).call(
        onFailure = { messageResult ->
          buttonView.isChecked = !isChecked
          buttonView.isEnabled = true
          toastLong(messageResult.message)
        },
        onSuccess = {
          buttonView.isEnabled = true
          user = user.copy(priceChangeNotifyEnable = isChecked)
          AccountStore.updateUser(user)
        }
      )
    }
  }

  /**
   * Serves the three trade message switches and the auction switch, sending type.value with the
   * new state.
   */
  private fun changeTradeMessageNotifySetting(buttonView: CompoundButton, isChecked: Boolean, type: NotifyType) {
    buttonView.isEnabled = false
    launchOnUI {
      TradeMessageRequest(type.value, isChecked).call(
        onFailure = { messageResult ->
          buttonView.isChecked = !isChecked
          buttonView.isEnabled = true
          toastLong(messageResult.message)
        },
        onSuccess = {
          buttonView.isEnabled = true
          when (type) {
            // Each trade type updates its own flag on the user copy, which is then saved.
            NotifyType.BARGAIN_REJECTED -> {
              user = user.copy(bargainRejectedNotificationEnable = isChecked)
              AccountStore.updateUser(user)
            }
            NotifyType.DELIVERY -> {
              user = user.copy(deliveryNotificationEnable = isChecked)
              AccountStore.updateUser(user)
            }
            NotifyType.BARGAIN_CHAT -> {
              user = user.copy(bargainChatNotificationEnable = isChecked)
              AccountStore.updateUser(user)
            }
            // The auction value goes to UserInfoConfigStore instead of the user, because its guard
            // and initial value are read from there.
            NotifyType.AUCTION_PUSH -> UserInfoConfigStore.allowAuctionPush.set(isChecked)
          }.exhaustive
        }
      )
    }
  }

  /**
   * If the request fails, the switch is set back to its previous state; the guard then sees it
   * matching the user and sends nothing.
   */
  private fun changeWeChatPushSetting(buttonView: CompoundButton, isChecked: Boolean) {
    buttonView.isEnabled = false
    launchOnUI {
      WeChatPushRequest(isChecked).call(
        onFailure = { result ->
          buttonView.isChecked = !isChecked
          buttonView.isEnabled = true
          toastLong(result.message)
        },
        onSuccess = {
          buttonView.isEnabled = true
          user = user.copy(weChatTradePushEnable = isChecked)
          AccountStore.updateUser(user)
        }
      )
    }
  }
}
