/*
 * Holds one selectable verification method: a title, an optional hint, a recommended flag and the
 * action to run when it is chosen. The companion's create builds the entry for each CertType from
 * application resources, and bank card and EPAY_SDK share one entry. Each action finishes the
 * current activity, cast to BuffActivity, before it launches its flow through a navigator. The
 * only exception is a KYC choice that is declined with no attempts left.
 */
package verification

import util.appendText
import extensions.getColorCompat
import util.showToast
import android.content.res.Resources
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import app.listing.router.BankCardBindMode
import app.listing.router.BankCardNavigator
import app.listing.router.BankCardNavigator2 as IdentificationNavigator
import com.netease.buff.core.BuffActivity
import com.netease.buff.userCenter.model.CertTypeConfig
import com.netease.buff.userCenter.model.CertTypeConfig.CertType
import com.netease.ps.sparrow.activity.ActivityLaunchable
import appcontext.AppContextHolder
import com.netease.buff.userCenter.model.KycStatus
import com.netease.buff.R

/**
 * 认证方式
 */
internal data class VerificationMethodInfo(
    val title: CharSequence,
    val hint: CharSequence? = null,
    val onSelected: (ActivityLaunchable) -> Unit,
    var recommended: Boolean = false
) {
    companion object {
        /**
         * Read from the application context when the companion is initialised, so create needs no
         * Activity or Context argument.
         */
        private val res: Resources = AppContextHolder.get().resources

        /**
         * 根据认证类型创建认证方式
         */
        fun create(type: CertType): VerificationMethodInfo =
            when (type) {
                // 银行卡认证
                CertType.BANK_CARD, CertType.EPAY_SDK -> VerificationMethodInfo(
                    title = res.getString(R.string.verification_method_bank_card),
                    hint = null,
                    onSelected = { launchable ->
                        val activity = launchable.launchableContext as BuffActivity
                        activity.finish()
                        BankCardNavigator.startBindBankCard(launchable, BankCardBindMode.IDENTIFICATION, true)
                    }
                )
                // 支付宝认证
                CertType.ALIPAY -> VerificationMethodInfo(
                    title = res.getString(R.string.verification_method_alipay),
                    hint = null,
                    onSelected = { launchable ->
                        val activity = launchable.launchableContext as BuffActivity
                        activity.finish()
                        IdentificationNavigator.launchAlipayIdentification(launchable, true)
                    }
                )
                // 人工审核认证
                CertType.MANUAL -> VerificationMethodInfo(
                    title = res.getString(R.string.verification_method_manual),
                    hint = res.getString(R.string.verification_method_manual_hint),
                    onSelected = { launchable ->
                        val activity = launchable.launchableContext as BuffActivity
                        activity.finish()
                        IdentificationNavigator.launchRealNameManual(launchable)
                    }
                )
                // KYC 认证
                CertType.KYC -> VerificationMethodInfo(
                    title = res.getString(R.string.verification_method_kyc),
                    hint = SpannableStringBuilder().apply {
                        // The hint is built inside create, so the declined count reflects
                        // CertTypeConfig.current() when the entry is created, not when it is shown
                        // or selected.
                        appendText(res.getString(R.string.verification_method_kyc_hint))
                        // Only a declined KYC status adds the attempts suffix. A null config, a
                        // null kycCertInfo or any other status leaves just the base hint.
                        if (CertTypeConfig.current()?.kycCertInfo?.status == KycStatus.DECLINED.value) {
                            CertTypeConfig.current()?.kycCertInfo?.let { kycCertInfo ->
                                val countText = "(" + res.getString(R.string.verification_kyc_declined_count, kycCertInfo.remainingAttempts) + ")"
                                // With 2 attempts left, the declined-count string formatted with 2
                                // is appended inside parentheses and coloured with
                                // kyc_declined_text.
                                appendText(countText, ForegroundColorSpan(res.getColorCompat(R.color.kyc_declined_text)))
                            }
                        }
                    },
                    onSelected = { launchable ->
                        // 状态为 declined 且次数为 0 时只提示，不进入认证
                        if (CertTypeConfig.current()?.kycCertInfo?.status == KycStatus.DECLINED.value &&
                            CertTypeConfig.current()?.kycCertInfo?.remainingAttempts == 0) {
                            // The config is read again at selection time, so it can differ from
                            // the state used for the hint. In this branch the activity is not
                            // finished, so the user stays on this screen.
                            launchable.launchableContext.showToast(res.getString(R.string.verification_kyc_declined_no_attempts))
                        } else {
                            val activity = launchable.launchableContext as BuffActivity
                            // The cast throws ClassCastException if the launchable's context is
                            // not a BuffActivity.
                            activity.finish()
                            IdentificationNavigator.launchRealNameKyc(launchable)
                        }
                    }
                )
            }
    }
}
