/*
 * Shows the page that asks whether the user holds an ID card, then routes them to identification
 * or to another real-name verification flow. onCreate inflates the layout, wires the two buttons
 * and calls getRealName, which also serves as the status view's retry action. The non-ID button
 * reads CertTypeConfig.current() and picks a screen in priority order: pending KYC, manual
 * verification in progress, both methods offered, KYC with attempts left, then manual only. When
 * both methods are offered it opens NonIDCardVerificationActivity with request code 0, and
 * onActivityResult closes this page with RESULT_OK once that chooser reports RESULT_OK.
 */
package com.netease.buff.bank_card.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.netease.buff.databinding.IfHoldIdCardBinding
import com.netease.buff.core.BuffActivity
import com.netease.buff.core.network.MessageResult
import com.netease.buff.userCenter.model.CertTypeConfig
import kotlinx.coroutines.Job
import com.netease.buff.userCenter.model.KycStatus as RealNameStatus
import app.listing.router.BankCardNavigator2
import app.userCenter.request.RealNameRequest as RealNameApiRequest
import res.Strings
import app.endpoints.OkResult
import util.CoroutineLauncher
import util.ViewUtils

/**
 * IDのお持ちですかページ
 */
class IfHoldIDCardActivity : BuffActivity() {

    companion object {}

    private lateinit var binding: IfHoldIdCardBinding

    /**
     * 実名認証情報を取得する
     */
    private fun getRealName(): Job {
        // The cached realName check skips the network request, so content shows at once when the
        // data is already present.
        return CoroutineLauncher.launch(this) {
            val cert = CertTypeConfig.current()
            if (cert?.realName != null) {
                ViewUtils.show(binding.scrollView)
                binding.statusView.showContent()
                return@launch
            }
            ViewUtils.hide(binding.scrollView)
            binding.statusView.showLoading()
            // OkResult reveals the content; MessageResult shows the failure message, and the retry
            // listener set in onCreate calls this method again.
            val result = CoroutineLauncher.async(this) { RealNameApiRequest().execute() }.await()
            when(result) {
                is OkResult<*> -> {
                    ViewUtils.show(binding.scrollView)
                    binding.statusView.showContent()
                }
                is MessageResult<*> -> binding.statusView.setFailed(result.message)
            }
        }
    }

    /**
     * Request code 0 matches the one passed to NonIDCardVerificationActivity.launch; any other
     * result code leaves this page open.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when(requestCode) {
            0 -> {
                if (resultCode == Activity.RESULT_OK) {
                    setResult(Activity.RESULT_OK)
                    finish()
                }
            }
            else -> {
                super.onActivityResult(requestCode, resultCode, data)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = IfHoldIdCardBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // Closes without setting a result, unlike the chooser path, which reports RESULT_OK.
        ViewUtils.setOnClick(binding.idCard) {
            BankCardNavigator2.launchIdentification(this)
            finish()
        }
        ViewUtils.setOnClick(binding.nonIdCard) {
            val cert = CertTypeConfig.current()
            // Without a config no method is known, so the page stays open and only shows a toast.
            if (cert == null) {
                toastShort(getString(Strings.no_available_verification))
                return@setOnClick
            }
            val types = cert.certTypes
            val hasKyc = types.contains(CertTypeConfig.CertType.KYC)
            val hasManual = types.contains(CertTypeConfig.CertType.MANUAL)
            // Missing KYC info counts as zero attempts, so the KYC-only branch below is skipped.
            val remainTime = CertTypeConfig.current()?.kycCertInfo?.remainingAttempts ?: 0
            // A pending KYC or a manual verification already in progress takes priority over the
            // offered cert types.
            if (CertTypeConfig.current()?.kycCertInfo?.status == RealNameStatus.PENDING.value) {
                BankCardNavigator2.launchRealNameKyc(this)
                finish()
                return@setOnClick
            }
            if (CertTypeConfig.current()?.processState == CertTypeConfig.CertProcessState.PROCESSING) {
                BankCardNavigator2.launchRealNameManual(this)
                finish()
                return@setOnClick
            }
            // The page stays open here so that onActivityResult can receive the chooser's result.
            if (hasKyc && hasManual) {
                NonIDCardVerificationActivity.launch(this, 0)
                return@setOnClick
            }
            // For example, types [KYC] with 0 attempts fails this check and also the manual check,
            // so the toast is shown.
            if (hasKyc && remainTime > 0) {
                BankCardNavigator2.launchRealNameKyc(this)
                finish()
                return@setOnClick
            }
            if (hasManual) {
                BankCardNavigator2.launchRealNameManual(this)
                finish()
                return@setOnClick
            }
            toastShort(getString(Strings.no_available_verification))
        }
        binding.statusView.setOnRetryListener { getRealName() }
        getRealName()
    }
}
