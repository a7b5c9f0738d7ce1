package com.netease.buff.userCenter.settings

import ui.CountdownTimer

class ProgressTickListener(private val activity: WeChatInviteActivity) : CountdownTimer.Listener() {
    override fun onTick(remaining: Long) {
        with(activity) {
            // Elapsed whole seconds, e.g. with max 60 and 45500 ms left, (60000 - 45500) / 1000 =
            // 14.
            binding.progressBar.progress = ((binding.progressBar.max * 1000L - remaining) / 1000).toInt()
            // fetch a new code three seconds before the current one runs out
            if (binding.progressBar.progress == binding.progressBar.max - 3) {
                getVerifyCodeAndExpireTime()
            }
        }
    }

    override fun onFinish() {}

    override fun onStop() {}

}
