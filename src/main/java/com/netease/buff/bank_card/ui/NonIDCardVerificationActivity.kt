/*
 * Lets the user choose between KYC and manual real-name verification. IfHoldIDCardActivity opens
 * it with request code 0. The remaining KYC attempt count is read once in onCreate and shared by
 * the KYC click handler and the remaining-times label. Either successful choice sets RESULT_OK
 * before finishing, so the caller closes too.
 */
package com.netease.buff.bank_card.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.netease.buff.databinding.NonIdCardVerificationBinding
import com.netease.buff.core.BuffActivity
import com.netease.buff.userCenter.model.CertTypeConfig
import com.netease.ps.sparrow.activity.ActivityLaunchable
import com.netease.buff.userCenter.model.KycStatus as RealNameStatus
import app.listing.router.BankCardNavigator2
import res.Strings
import util.ViewUtils

/**
 * 本人確認方法の選択ページ
 */
class NonIDCardVerificationActivity : BuffActivity() {

    companion object {

        /**
         * The given requestCode is what the caller later receives in onActivityResult.
         */
        fun launch(launchable: ActivityLaunchable, requestCode: Int?) {
            val intent = Intent(launchable.launchableContext, NonIDCardVerificationActivity::class.java)
            launchable.startLaunchableActivity(intent, requestCode)
        }
    }

    private lateinit var binding: NonIdCardVerificationBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = NonIdCardVerificationBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // Read once, so a config change while the page is open is not seen by the click handler or
        // the label.
        val remainTime = CertTypeConfig.current()?.kycCertInfo?.remainingAttempts ?: 0

        ViewUtils.setOnClick(binding.kyc) {
            // Zero or missing attempts (defaulted to 0) only show a toast, and no result is set.
            if (remainTime <= 0) {
                toastShort(getString(Strings.no_available_verification))
                return@setOnClick
            } else {
                BankCardNavigator2.launchRealNameKyc(this)
                setResult(Activity.RESULT_OK)
                finish()
            }
        }
        ViewUtils.setOnClick(binding.manual) {
            BankCardNavigator2.launchRealNameManual(this)
            setResult(Activity.RESULT_OK)
            finish()
        }
        // The count is shown only after a declined KYC; for example, DECLINED with 2 attempts left
        // fills kyc_remain_times with 2.
        if (CertTypeConfig.current()?.kycCertInfo?.status == RealNameStatus.DECLINED.value) {
            binding.kycRemainTime.text = getString(Strings.kyc_remain_times, remainTime)
            ViewUtils.show(binding.kycRemainTime)
        } else {
            ViewUtils.hide(binding.kycRemainTime)
        }
    }
}
