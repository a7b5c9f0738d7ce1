/*
 * Collects a user's real name and last six digits to finish pay-password verification. Callers
 * build the intent through the companion, which stores a PasswordVerifyInfo as JSON in an extra.
 * onCreate decodes that extra and init wires the buttons. On submit the stored info is copied with
 * the typed values and passed to PasswordVerifier, whose callback either closes the screen or
 * returns result code 101.
 */
package com.netease.buff.pay_settings.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.core.view.WindowCompat
import com.netease.buff.core.BuffActivity
import com.netease.ps.sparrow.activity.ActivityLaunchable
import com.netease.buff.databinding.PayPasswordRealNameBinding
import extensions.hideKeyboard
import kotlinx.coroutines.launch
import extensions.onClick
import ui.dialog.FormEncoder
import pay.settings.request.PasswordVerifyInfo
import com.netease.buff.R
import router.FeedbackRouter
import pay.settings.PasswordVerifier
import pay.settings.PasswordVerifyCallback

class PayPasswordRealNameActivity : BuffActivity() {


  companion object {
    private const val passwordRealNameVerifyKey = "verify info"
    /**
     * The info travels as a JSON string built by the shared FormEncoder store, which onCreate uses
     * again to decode it.
     */
    fun createIntent(context: Context, passwordVerifyInfo: PasswordVerifyInfo): Intent {
      return Intent(context, PayPasswordRealNameActivity::class.java).apply {
        val encoded = FormEncoder.store.json().adapter(PasswordVerifyInfo::class.java).toJson(passwordVerifyInfo)
        putExtra(passwordRealNameVerifyKey, encoded)
      }
    }
    fun start(launchable: ActivityLaunchable, passwordVerifyInfo: PasswordVerifyInfo, requestCode: Int?) {
      launchable.startLaunchableActivity(createIntent(launchable.launchableContext, passwordVerifyInfo), requestCode )
    }
  }

  private lateinit var binding : PayPasswordRealNameBinding
  /**
   * Stays null until onCreate decodes the extra, and the done handler asserts it is non-null.
   */
  private var passwordVerifyInfo : PasswordVerifyInfo? = null

  private fun init() {
    val activity = this@PayPasswordRealNameActivity
    binding.doneButton.onClick {
      val name = binding.realNameEditText.text.toString()
      val sixNumber = binding.lastSixDigitsEditText.text.toString()
      // Both fields must be filled and the digits field must be exactly six characters: "12345"
      // fails, while any six characters pass because their content is not checked.
      if (name.isEmpty() || sixNumber.isEmpty() || sixNumber.length != 6) {
        toastShort(getString(R.string.pay_password_real_name_input_invalid))
        return@onClick
      }
      binding.realNameEditText.hideKeyboard()
      launch {
        // copy keeps authKey and every other decoded field, and replaces only the two typed
        // values.
        val info = passwordVerifyInfo!!.copy(realName = name, lastSixDigitsNumber = sixNumber)
        PasswordVerifier.verify(activity, info, binding.doneButton, object : PasswordVerifyCallback {
          override fun onError(errorCode: String?) {
            // Only this exact error string closes the screen. Any other error leaves it open so
            // the user can try again.
            if (errorCode == "SMS Authcode Verify Error") {
              activity.finish()
            }
          }

          override fun onSuccess() {
            activity.toastShort(activity.getString(R.string.pay_password_real_name_verified))
            // 101 is the result code the caller gets on success.
            activity.setResult(101)
            activity.finish()
          }
        })
      }
    }
    binding.feedback.onClick {
      FeedbackRouter.startFeedbackSubmit(activity, null, null)
    }
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    binding = PayPasswordRealNameBinding.inflate(layoutInflater)
    setContentView(binding.root)
    WindowCompat.setDecorFitsSystemWindows(window, false)
    // Both !! assertions throw if the extra is absent, so launches must go through createIntent.
    val stringExtra = intent!!.getStringExtra(passwordRealNameVerifyKey)!!
    passwordVerifyInfo = FormEncoder.store.fromJson(stringExtra, PasswordVerifyInfo::class.java, false, false)
    // Close when the verify info or its auth key is missing
    if (passwordVerifyInfo?.authKey.isNullOrEmpty()) {
      finish()
    }
    init()
  }
}
