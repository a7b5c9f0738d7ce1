/*
 * Shows a verification code with a copy button, a countdown bar for how long the code stays valid,
 * and a follow button that opens another app. onCreate starts a code request and a follow-status
 * request. The first successful code response builds the content and starts the countdown.
 * ProgressTickListener then asks for the next code three seconds before expiry, and each later
 * code is applied after a three-second wait. The animating flag separates that first load, whose
 * failure shows the retry state, from later refreshes, whose failures only show a toast.
 */
package com.netease.buff.userCenter.settings

import android.content.ClipData
import android.content.ClipboardManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import com.netease.buff.core.BuffActivity
import com.netease.buff.core.network.MessageResult
import com.netease.buff.market.network.response.CheckWeiXinStatusGetCodeResponse
import com.netease.buff.market.network.response.CheckWeiXinStatusResponse
import com.netease.ps.sparrow.activity.ActivityLaunchable
import com.netease.buff.databinding.WeChatInviteBinding
import app.endpoints.OkResult
import features.AppFeatureFlags
import app.market.request.CheckWeiXinStatusGetCodeRequest
import app.market.request.CheckWeiXinStatusRequest
import app.resources.ColorRes
import app.resources.DimenRes
import com.netease.buff.R
import ui.dialog.DelayHelper
import ui.dialog.HighlightTextFormatter
import extensions.appendSpan
import extensions.appendSpans
import extensions.color
import utils.dimension
import util.dpToPxF
import kotlinx.coroutines.launch
import extensions.onClick
import kotlinx.coroutines.async
import extensions.show
import extensions.hide

class WeChatInviteActivity : BuffActivity() {

    /**
     * Assigned in onCreate before any request is launched, and every other method reads it without
     * a check.
     */
    lateinit var binding: WeChatInviteBinding
    override val pvTitleRes: Int = R.string.buff_user_center_feedback_wechat_invite_title
    /**
     * False until initViews runs, and it decides whether a code response is the first load or a
     * refresh.
     */
    var animating = false
    /**
     * Last known follow state: it starts from the launch extra and is replaced only by
     * populateFollowState.
     */
    var followed = false
    /**
     * The tick listener moves the progress bar forward and starts the next code request near
     * expiry.
     */
    private val countdownTimer by lazy { ProgressTickListener(this) }

    /**
     * Runs only when animating is false and sets it to true first, so it runs once and later
     * responses take the refresh path.
     */
    private fun initViews() {
        animating = true
        binding.stateView.hide()
        binding.content.show()
        binding.goToWeChat.elevation = resources.dpToPxF(2F)
        binding.description.elevation = resources.dpToPxF(2F)
        val spannableTitle = SpannableStringBuilder().apply {
            appendSpans(getString(R.string.buff_user_center_feedback_wechat_invite_firm), ForegroundColorSpan(color(ColorRes.textPrimary)), AbsoluteSizeSpan(dimension(DimenRes.titleTextSize)))
            appendSpan("  ")
            appendSpans(getString(R.string.buff_user_center_feedback_wechat_invite_instruction), ForegroundColorSpan(color(ColorRes.textSecondary)), AbsoluteSizeSpan(dimension(DimenRes.titleTextSize)))
            appendSpan("\n")
            appendSpans(getString(R.string.buff_user_center_feedback_wechat_invite_firm_number), ForegroundColorSpan(color(ColorRes.textPrimary)), AbsoluteSizeSpan(dimension(DimenRes.subtitleTextSize)))
        }
        binding.title.text = spannableTitle
        binding.description.text = HighlightTextFormatter.format(getString(R.string
                .buff_user_center_feedback_wechat_invite_description))
        // Applies the follow state known so far, which may be only the intent extra if the status
        // request has not returned yet.
        updateFollowButton(followed = followed)
        binding.copy.onClick {
            copyCodeToClipboard()
        }
    }

    fun copyCodeToClipboard() {
        val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        clipboard.setPrimaryClip(ClipData.newPlainText("text", binding.verifyCode.text.toString()))
        toastShort(getString(R.string.buff_user_center_feedback_wechat_invite_code_copied))

    }

    fun getVerifyCodeAndExpireTime() = launch {
        when (val result = async { CheckWeiXinStatusGetCodeRequest().execute() }.await()) {
            is OkResult<*> -> {
                val data = (result.data as CheckWeiXinStatusGetCodeResponse).data
                if (!animating) {
                    initViews()
                    startAnimate(expireTime = data.expireTime.toLong(), code = data.code, delay = false)
                } else {
                    // The three-second wait matches the three-second head start in
                    // ProgressTickListener, so the new code and bar replace the old ones at about
                    // the moment the old code expires.
                    startAnimate(expireTime = data.expireTime.toLong(), code = data.code, delay = true)
                }
            }
            is MessageResult<*> -> {
                // On the first load the state view shows the error, and its retry listener sends
                // the code request again.
                if (!animating) {
                    binding.stateView.setFailed(result.message)
                } else {
                    // During a refresh, waits the same three seconds a success would before
                    // reporting the error.
                    DelayHelper.Delay(3000L).await()
                    toastLong(result.message, false)
                }
            }
        }
    }

    fun isWeChatInstalled(context: Context): Boolean {
        // Matches packages by exact package name, and flag 0 asks for no extra package details.
        return context.packageManager.getInstalledPackages(0).any { packageInfo -> packageInfo.packageName == "com.tencent.mm" }
    }

    fun populateFollowState() = launch {
        when (val result = async { CheckWeiXinStatusRequest().execute() }.await()) {
            is OkResult<*> -> {
                val nowFollowed = (result.data as CheckWeiXinStatusResponse).data.followed
                // The button is redrawn only when the state changes, so an unchanged state keeps
                // its current listener.
                if (nowFollowed != followed) {
                    updateFollowButton(nowFollowed)
                    followed = nowFollowed
                }
            }
            is MessageResult<*> -> toastLong(result.message)
        }
    }


    fun startAnimate(expireTime: Long, code: String, delay: Boolean) = launch {
        if (delay) {
            DelayHelper.Delay(3000L).await()
        }
        // The bar's max is the validity in seconds and progress counts up from 0, so an expireTime
        // of 60 gives a bar of 0 to 60.
        binding.progressBar.max = expireTime.toInt()
        binding.progressBar.progress = 0
        binding.verifyCode.text = code
        // The duration is in milliseconds. With 60 s and 45000 ms remaining, onTick sets progress
        // to (60000-45000)/1000 = 15, and at progress 57 it requests the next code.
        countdownTimer.start(expireTime * 1000)
    }

    fun updateFollowButton(followed: Boolean) {
        if (followed) {
            binding.goToWeChat.text = getString(R.string.buff_user_center_feedback_wechat_invite_followed)
            binding.goToWeChat.isEnabled = false
        } else {
            binding.goToWeChat.text = getString(R.string.buff_user_center_feedback_wechat_invite_go_to_follow)
            binding.goToWeChat.isEnabled = true
            binding.goToWeChat.onClick {
                if (isWeChatInstalled(this)) {
                    val intent = Intent()
                    intent.action = Intent.ACTION_MAIN
                    intent.addCategory(Intent.CATEGORY_LAUNCHER)
                    // NEW_TASK makes the other app's launcher screen start in its own task instead
                    // of on top of this activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    val cmp = ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI")
                    intent.component = cmp
                    startLaunchableActivity(intent, null)
                } else {
                    toastShort(getString(R.string.buff_user_center_feedback_wechat_invite_not_installed))
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = WeChatInviteBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // Defaults to false when the extra is missing.
        followed = intent.getBooleanExtra(FOLLOW_TAG, false)
        binding.stateView.showLoading()
        // Retry repeats only the code request, not the follow-status request.
        binding.stateView.setOnRetryListener(this::getVerifyCodeAndExpireTime)
        if (AppFeatureFlags.isEnabled()) {
            getVerifyCodeAndExpireTime()
            populateFollowState()
        } else {
            // The callback is empty, so nothing loads here, and onReResume closes the screen if
            // the flag is still disabled.
            AppFeatureFlags.requireLogin(this) {
                // do nothing...
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        binding.progressBar.progress = 0
    }

    override fun onReResume() {
        super.onReResume()
        if (AppFeatureFlags.isEnabled()) {
            val currentProgress = binding.progressBar.progress
            // A full bar means the countdown ran out, for example while the screen was in the
            // background, so a fresh code is requested.
            if (currentProgress == binding.progressBar.max && !countdownTimer.isFinished()) {
                getVerifyCodeAndExpireTime()
            }
            // Rechecked on every re-resume so a follow done in the other app shows up on return.
            populateFollowState()
        } else {
            finish()
        }
    }

    companion object {
        fun launch(launchable: ActivityLaunchable, followed: Boolean = false) {
            val intent = createIntent(launchable.launchableContext, followed)
            launchable.startLaunchableActivity(intent, null)
        }

        fun createIntent(context: Context, followed: Boolean = false): Intent {
            val intent = Intent(context, WeChatInviteActivity::class.java)
            intent.putExtra(FOLLOW_TAG, followed)
            return intent
        }

        /**
         * Extra key written by createIntent and read back in onCreate.
         */
        private const val FOLLOW_TAG = "f"
    }

}
