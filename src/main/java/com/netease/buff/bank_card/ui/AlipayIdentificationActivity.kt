/*
 * Sends the entered name and ID number, keeps the certification id the server answers and opens
 * its URL outside the app. Each later resume asks the server for that certification's state, so a
 * query happens only after a successful submit. Success closes the screen with RESULT_OK. A
 * timeout drops the id, and any other state keeps it for the next resume.
 */
package com.netease.buff.bank_card.ui

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import app.bankcard.request.AlipayIdentificationQueryRequest
import app.bankcard.request.AlipayIdentificationRequest
import app.listing.router.BankCardNavigator2
import com.netease.buff.R
import com.netease.buff.bank_card.network.response.AlipayIdentificationQueryResponse.QueryState
import com.netease.buff.core.BuffActivity
import com.netease.buff.core.network.MessageResult
import com.netease.buff.core.network.OkResult
import com.netease.buff.databinding.AlipayIdentificationBinding
import kotlinx.coroutines.launch

/**
 * Real-name identification through Alipay (Zhima): the name and ID number go to the server, the
 * user certifies at the URL it answers, in Alipay, and back here the server is asked for the
 * outcome. Opened by [BankCardNavigator2.alipayIdentificationIntent].
 */
class AlipayIdentificationActivity : BuffActivity() {

    private lateinit var binding: AlipayIdentificationBinding

    /** The certification the user was sent to Alipay for; null until then. */
    private var zhimaCertId: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = AlipayIdentificationBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.submit.setButtonText(getString(R.string.alipay_identification_submit))
        binding.submit.setOnClickListener { submit() }
    }

    /**
     * On success the button stays loading while the user is in Alipay; the query in onResume
     * resets it.
     */
    private fun submit() {
        val name = binding.realName.text?.toString().orEmpty().trim()
        val ssn = binding.ssn.text?.toString().orEmpty().trim()
        binding.submit.loading()
        launch {
            when (val result = AlipayIdentificationRequest(name, ssn).execute()) {
                is MessageResult -> {
                    binding.submit.reset()
                    toastShort(result.message)
                }
                is OkResult -> {
                    val data = result.data.data
                    // Set before leaving, so the onResume that runs on return has the id to query.
                    zhimaCertId = data.zhimaCertId
                    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(data.certUrl)))
                }
            }
        }
    }

    /** Back from Alipay: asks the server how the certification ended. */
    override fun onResume() {
        super.onResume()
        // onResume also runs on the first open and after a failed submit; without an id there is
        // nothing to ask, so no query is sent.
        val id = zhimaCertId ?: return
        launch {
            when (val result = AlipayIdentificationQueryRequest(id).execute()) {
                is MessageResult -> {
                    binding.submit.reset()
                    toastShort(result.message)
                }
                is OkResult -> when (result.data.data.state) {
                    QueryState.SUCCESS -> {
                        toastShort(getString(R.string.alipay_identification_done))
                        setResult(Activity.RESULT_OK)
                        finish()
                    }
                    // Dropping the id stops later resumes from querying this certification, so the
                    // user must submit again for a new one.
                    QueryState.TIMEOUT -> {
                        zhimaCertId = null
                        binding.submit.reset()
                        toastShort(getString(R.string.alipay_identification_timeout))
                    }
                    else -> {
                        binding.submit.reset()
                        toastShort(getString(R.string.alipay_identification_pending))
                    }
                }
            }
        }
    }
}
