/*
 * Lets the signed-in user choose a new nickname. Each resume fetches unused rename coupons, then
 * fills the field once from saved state or the stored user, and sets the submit button according
 * to the cooldown. With no cooldown the button saves directly. During a cooldown it either opens
 * the membership page or spends the first coupon. Both save paths pass validateNickname and a
 * confirmation dialog before saveNickname, which updates the stored user and closes the screen on
 * success.
 */
package com.netease.buff.settings_account.ui

import util.await
import extensions.gone
import extensions.hideKeyboard
import kotlinx.coroutines.launch
import util.mapCodePoints
import extensions.shake
import extensions.show
import extensions.showKeyboard
import com.netease.buff.databinding.ActivityChangeNicknameBinding
import app.account.request.NicknameRequest
import ui.dialog.DelayHelper
import ui.dialog.DialogBuilderHelper
import ui.dialog.HighlightTextFormatter
import app.userCenter.request.CouponsRequest
import support.BillOrderType
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import com.netease.buff.account.model.User
import com.netease.buff.core.BuffActivity
import com.netease.buff.core.PersistentConfig
import com.netease.buff.core.model.jumper.Entry
import com.netease.buff.core.network.MessageResult
import com.netease.buff.userCenter.network.response.CouponsResponse
import kotlinx.coroutines.Job
import listener.ClickListener
import features.AppFeatureFlags
import app.account.AccountManager
import com.netease.buff.R
import app.endpoints.OkResult
import app.listing.router.MembershipRouter

class ChangeNicknameActivity : BuffActivity() {
    private lateinit var binding: ActivityChangeNicknameBinding

    private lateinit var user: User

    /**
     * Text restored after the activity is recreated. loadUser prefers it over the stored nickname,
     * so typed edits survive.
     */
    private var savedNickname: String? = null

    /**
     * Latest coupon query result, null until a load succeeds. refreshContent reads its totalCount
     * during a cooldown, and couponListener spends the id of its first item.
     */
    private var couponsData: CouponsResponse.Data? = null

    /**
     * Used only when no cooldown is pending. The dialog is not cancelable, so the user must choose
     * confirm or cancel.
     */
    private val saveListener by lazy {
        object : ClickListener() {
            override fun onViewClick(v: View) {
                val nickname = validateNickname() ?: return

                DialogBuilderHelper.create(activity)
                    .setMessage(R.string.change_nickname_confirm_message)
                    .setPositiveButton(R.string.change_nickname_confirm) { _, _ ->
                        saveNickname(nickname)
                    }.setNegativeButton(R.string.change_nickname_cancel, null).setCancelable(false).show()
            }
        }
    }

    private val renameListener by lazy {
        object : ClickListener() {
            override fun onViewClick(v: View) {
                MembershipRouter.open(activity, Entry.Type.CHANGE_NICKNAME, MembershipRouter.Scene.NICKNAME_RENAME)
            }
        }
    }

    private val couponListener by lazy {
        object : ClickListener() {
            override fun onViewClick(v: View) {
                // Returns without a dialog if the name fails validation or no coupon data has
                // loaded yet.
                val nickname = validateNickname() ?: return
                val data = couponsData ?: return

                DialogBuilderHelper.create(activity)
                    .setMessage(R.string.change_nickname_use_coupon_message)
                    .setPositiveButton(R.string.change_nickname_confirm) { _, _ ->
                        saveNickname(nickname, data.items[0].id)
                    }.setNegativeButton(R.string.change_nickname_cancel, null).setCancelable(false).show()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityChangeNicknameBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // Read only by loadUser, which first runs after the first successful coupon load.
        this.savedNickname = savedInstanceState?.getString(saveStateKey)
    }

    override fun onPause() {
        super.onPause()

        // Pairs with refreshContent, which focuses the field and shows the keyboard again after
        // each load.
        binding.nicknameEditText.apply {
            clearFocus()
            hideKeyboard()
        }
    }

    override fun onResume() {
        super.onResume()

        // Reloading on every resume lets the button reflect coupons gained on the membership page
        // that renameListener opens.
        loadCoupons()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Saves the raw, untrimmed text; trimming happens only in validateNickname.
        outState.putString(saveStateKey, binding.nicknameEditText.getText().toString())
        super.onSaveInstanceState(outState)
    }

    private fun loadCoupons() {
        fun refreshAfterLoad() {
            // user is set once per instance, so the field text and its watcher are installed only
            // after the first success; later reloads only refresh the button.
            if (!::user.isInitialized) {
                loadUser()
            }
            refreshContent()
        }

        launch {
            // The content group stays hidden behind the loading view until the request answers.
            binding.group.gone()
            binding.loadingView.showLoading()

            when (val result = await {
                CouponsRequest(
                    1, 1,
                    status = CouponsRequest.Status.UNUSED.key,
                    billFlow = BillOrderType.RENAME.value
                ).seed()
            }) {
                is MessageResult -> {
                    // Retry reruns the whole load, including hiding the group again.
                    binding.loadingView.setOnRetryListener {
                        loadCoupons()
                    }
                    binding.loadingView.setFailed(result.message)
                }
                is OkResult -> {
                    binding.loadingView.hideLoading()
                    binding.group.show()

                    couponsData = result.data.data
                    refreshAfterLoad()
                }
            }
        }
    }

    private fun loadUser() {
        val user = PersistentConfig.user
        // With no stored user the screen closes, since validation compares against user.nickname.
        if (user == null) {
            finish()
            return
        }
        this.user = user

        binding.nicknameEditText.apply {
            setText(savedNickname ?: user.nickname)
            // Puts the cursor at the end of the text; null text gives position 0.
            setSelection(getText()?.length ?: 0)
            addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

                // Any edit clears an error set by validateNickname, so it does not linger while
                // typing.
                override fun afterTextChanged(s: Editable?) {
                    binding.nicknameLayout.apply {
                        error = null
                        isErrorEnabled = false
                    }
                }
            })
        }
    }

    /**
     * Weighs each code point: values up to 127 count 1, all others count 2. Example: "abc" gives 3
     * and two CJK characters give 4. An emoji stored as a UTF-16 surrogate pair still counts 2,
     * because code points rather than chars are mapped.
     */
    private fun countNicknameWidth(nickname: String): Int {
        return nickname.mapCodePoints {
            if (it <= 127) {
                // 英文和英文标点符号字符含数字
                1
            } else {
                2
            }
        }.sum()
    }

    private fun refreshContent() {
        // Re-reads the stored user on each call, so a cooldown changed elsewhere is picked up.
        val user = PersistentConfig.user
        if (user == null) {
            finish()
            return
        }
        this.user = user

        val cdHint = binding.cdHint
        val saveButton = binding.submit
        // A positive cooldown switches the button to coupon mode. The hint passes the seconds as
        // milliseconds; 90.5 seconds becomes 90000, because toLong drops the fraction.
        if (user.nicknameModificationCDSeconds > 0f) {
            cdHint.show()
            cdHint.setText(
                getString(
                    R.string.change_nickname_cooldown_hint,
                    HighlightTextFormatter.formatDuration(user.nicknameModificationCDSeconds.toLong() * 1000)
                )
            )
            saveButton.apply {
                // Without coupons the button leads to the membership page, otherwise it spends a coupon
                if (couponsData!!.totalCount == 0) {
                    setText(getString(R.string.change_nickname_get_coupon))
                    setOnClickListener(renameListener)
                } else {
                    setText(getString(R.string.change_nickname_use_coupon))
                    setOnClickListener(couponListener)
                }
            }
        } else {
            // INVISIBLE rather than gone keeps the hint's layout space.
            cdHint.setVisibility(View.INVISIBLE)
            saveButton.apply {
                setText(getString(R.string.change_nickname_confirm))
                setOnClickListener(saveListener)
            }
        }

        binding.nicknameEditText.also {
            it.requestFocus()
            it.showKeyboard()
        }
    }

    /**
     * couponId is null for a plain rename and holds the first coupon's id otherwise.
     */
    fun saveNickname(nickname: String, couponId: String? = null): Job = launch {
        val saveButton = binding.submit
        saveButton.startLoading()

        // Started before the request and awaited after it, so the result is handled only once both
        // the request and the timer have finished.
        val timer = DelayHelper.Timer()
        val result = await {
            NicknameRequest(nickname, couponId).seed()
        }
        timer.await()
        when (result) {
            is OkResult -> {
                saveButton.finishSuccess()
                // Patches the cached user in place and passes it to AccountManager.
                PersistentConfig.user?.let { user ->
                    user.nickname = nickname
                    AccountManager.updateUser(user)
                }
                activity.hideKeyboard()
                // Waits 700 ms so the success state stays visible before the activity finishes.
                DelayHelper.delay(700L)
                finish()
            }
            is MessageResult.BusinessError -> {
                // A business error with exactly this code gets a localized rate-limit message
                // instead of the server text. This branch must stay above the general
                // MessageResult branch, because when takes the first matching type check.
                if (result.code == "Rate Limit Exceeded") {
                    toastLong(getString(R.string.change_nickname_rate_limited))
                    activity.hideKeyboard()
                    saveButton.finishFailure()
                } else {
                    toastLong(result.message)
                    activity.hideKeyboard()
                    saveButton.finishFailure()
                }
            }
            is MessageResult -> {
                // Every other failure shows the server message and resets the button.
                toastLong(result.message)
                activity.hideKeyboard()
                saveButton.finishFailure()
            }
        }
    }

    /**
     * Returns the trimmed name, or null after showing feedback. Checks run in order: unchanged
     * from the stored name (toast), empty, then width below 4 or above 14. Example: "ab" has width
     * 2 and is too short, while seven CJK characters give 14 and pass. Needs user to be
     * initialized.
     */
    private fun validateNickname(): String? {
        val nicknameEditText = binding.nicknameEditText
        val nicknameLayout = binding.nicknameLayout
        val nickname = nicknameEditText.getText().toString().trim()
        return if (nickname == user.nickname) {
            toastLong(getString(R.string.change_nickname_unchanged))
            nicknameEditText.shake()
            null
        } else if (nickname.isEmpty()) {
            nicknameLayout.setError(getString(R.string.change_nickname_empty))
            nicknameEditText.shake()
            null
        } else {
            val width = countNicknameWidth(nickname)
            if (width < 4) {
                nicknameLayout.setError(getString(R.string.change_nickname_too_short))
                nicknameEditText.shake()
                null
            } else if (width > 14) {
                nicknameLayout.setError(getString(R.string.change_nickname_too_long))
                nicknameEditText.shake()
                null
            } else {
                nickname
            }
        }
    }

    companion object {
        /**
         * Built from the companion object's class name so the bundle key is specific to this
         * screen.
         */
        private val saveStateKey = javaClass.canonicalName + ".SAVE_STATE.NICKNAME"
    }
}
