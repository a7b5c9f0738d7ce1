/*
 * Handles real-name KYC verification and decides on entry, from the current certificate config,
 * whether to close, show a waiting message or open the verification web page. The page URL comes
 * from the config if present, else from a request, and the page is loaded as a WebFragment into
 * the container. Back presses reach that web fragment first.
 */
package com.netease.buff.bank_card.ui

import com.netease.buff.databinding.RealNameKycVerifyBinding
import kotlinx.coroutines.async
import extensions.hide
import kotlinx.coroutines.launch
import extensions.show
import android.os.Bundle
import app.bankcard.request.KycVerifyRedirectUrlRequest
import app.endpoints.OkResult
import com.netease.buff.bank_card.network.response.KycVerifyRedirectUrlResponse
import com.netease.buff.core.BuffActivity
import com.netease.buff.core.network.MessageResult
import com.netease.buff.userCenter.model.CertTypeConfig
import com.netease.buff.userCenter.model.KycStatus
import web.WebFragment
import com.netease.buff.R

class RealNameKycVerifyActivity: BuffActivity() {

    private lateinit var binding: RealNameKycVerifyBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = RealNameKycVerifyBinding.inflate(layoutInflater)
        setContentView(binding.root)
        init()
    }

    /**
     * Goes on only when there is a config, no real name yet, KYC among the cert types and KYC info
     * present. Every other case finishes the activity. A status matching none of the four listed
     * values leaves the views as they are.
     */
    private fun init() {
        val cert = CertTypeConfig.current()
        if (cert != null) {
            val realName = cert.realName
            if (realName == null && cert.certTypes.contains(CertTypeConfig.CertType.KYC)) {
                val kyc = cert.kycCertInfo
                if (kyc != null) {
                    when {
                        kyc.status == KycStatus.VERIFIED.value -> { finish() }
                        kyc.status == KycStatus.PENDING.value -> {
                            binding.toolbar.show()
                            binding.waitForProcessText.show()
                            binding.container.hide()
                        }
                        kyc.status == KycStatus.NEED_VERIFYING.value || kyc.status == KycStatus.DECLINED.value -> {
                            binding.toolbar.show()
                            binding.container.show()
                            binding.waitForProcessText.hide()
                            redirect()
                        }
                    }
                } else {
                    finish()
                }
            } else {
                finish()
            }
        } else {
            finish()
        }
    }

    /**
     * A failed request shows the error with a retry that runs redirect again, so the whole lookup
     * repeats.
     */
    fun redirect() {
        launch {
            // Request the redirect URL only when none is known yet
            val url = CertTypeConfig.current()!!.redirectUrl ?: run {
                binding.stateView.showLoading()
                val response = async {
                    val request = KycVerifyRedirectUrlRequest()
                    request.send()
                }
                when(val result = response.await()) {
                    is OkResult<KycVerifyRedirectUrlResponse> -> {
                        binding.stateView.hideLoading()
                        // Becomes the url value when the config holds none.
                        result.data.redirectInfo().url
                    }
                    is MessageResult -> {
                        binding.stateView.setFailed(result.message)
                        binding.stateView.setOnRetryListener { redirect() }
                        // A null url means nothing is loaded and the failure state stays on
                        // screen.
                        null
                    }
                }
            }

            if (url != null) {
                // The toolbar is hidden once the web page takes over the container.
                runOnResume {
                    binding.toolbar.hide()
                    val frag = WebFragment.newInstance(url, "")
                    supportFragmentManager.beginTransaction().replace(R.id.container, frag).commit()
                }
            }
        }
    }

    /**
     * Each WebFragment gets the back press first. If one reports that it handled it, the activity
     * stays open; otherwise the default behaviour applies.
     */
    override fun onBackPressed() {
        for(frag in supportFragmentManager.fragments) {
            if (frag is WebFragment && frag.onBackPressed()) {
                return
            }
        }
        super.onBackPressed()
    }

}
