package com.netease.buff.bank_card.ui

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import app.bankcard.request.AlipayWithholdBindRequest
import app.bankcard.request.AlipayWithholdQueryRequest
import app.listing.router.BankCardNavigator
import com.netease.buff.R
import com.netease.buff.bank_card.network.response.AlipayWithholdQueryResponse.WithholdState
import com.netease.buff.core.BuffActivity
import com.netease.buff.core.network.MessageResult
import com.netease.buff.core.network.OkResult
import com.netease.buff.databinding.AlipayWithholdBinding
import extensions.hide
import extensions.show
import kotlinx.coroutines.launch

/**
 * The Alipay withholding agreement: shows its state and, until it is signed, lets the user sign it
 * in Alipay; back here the signing order is queried. Opened by
 * [BankCardNavigator.createAlipayWithholdIntent].
 */
class AlipayWithholdActivity : BuffActivity() {

    private lateinit var binding: AlipayWithholdBinding

    /** The signing order the user was sent to Alipay for; null until then. */
    private var orderId: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = AlipayWithholdBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.sign.setButtonText(getString(R.string.alipay_withhold_sign))
        binding.sign.setOnClickListener { sign() }
        query()
    }

    /** Back from Alipay: asks how the signing order ended. */
    override fun onResume() {
        super.onResume()
        if (orderId != null) {
            query()
        }
    }

    private fun query() {
        launch {
            when (val result = AlipayWithholdQueryRequest(orderId).execute()) {
                is MessageResult -> toastShort(result.message)
                is OkResult -> {
                    val data = result.data.data
                    binding.stateText.text = data.stateText
                    binding.account.text = data.alippayLogonId.orEmpty()
                    binding.sign.reset()
                    if (data.state == WithholdState.SUCCESS) binding.sign.hide() else binding.sign.show()
                }
            }
        }
    }

    private fun sign() {
        binding.sign.loading()
        launch {
            when (val result = AlipayWithholdBindRequest().execute()) {
                is MessageResult -> {
                    binding.sign.reset()
                    toastShort(result.message)
                }
                is OkResult -> {
                    orderId = result.data.data?.orderId
                    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(result.data.data?.url.orEmpty())))
                }
            }
        }
    }
}
