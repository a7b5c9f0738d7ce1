package com.netease.buff.account.invitation.activity

import android.os.Bundle
import app.account.request.CreateInvitationRequest
import app.listing.router.InvitationRouter
import com.netease.buff.R
import com.netease.buff.core.BuffActivity
import com.netease.buff.core.network.MessageResult
import com.netease.buff.core.network.OkResult
import com.netease.buff.databinding.ActivityFillInviteCodeBinding
import extensions.hideKeyboard
import kotlinx.coroutines.launch

/**
 * Accepts an invitation by its code (after a login that asks for one, or from the invitation
 * entry); the result is RESULT_OK once the server has taken the code.
 */
class FillInviteCodeActivity : BuffActivity() {

    private lateinit var binding: ActivityFillInviteCodeBinding

    override val pvTitleRes: Int = R.string.fill_invite_code_title

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityFillInviteCodeBinding.inflate(layoutInflater)
        setContentView(binding.root)
        val args = intent.getSerializableExtra("_arg") as? InvitationRouter.AcceptInvitationArgs
        // After a login the code is optional: the user may go on without one.
        binding.skip.text = getString(if (args?.fromLogin == true) R.string.fill_invite_code_skip else R.string.fill_invite_code_cancel)
        binding.skip.setOnClickListener { finish() }
        binding.submit.setOnClickListener { submit() }
    }

    private fun submit() {
        val code = binding.inviteCodeEditText.text.toString().trim()
        if (code.isEmpty()) {
            binding.inviteCodeEditText.requestFocus()
            return
        }
        binding.submit.startLoading()
        launch {
            when (val result = CreateInvitationRequest(code).execute()) {
                is MessageResult -> {
                    binding.submit.finishFailure()
                    toastLong(result.message)
                }
                is OkResult -> {
                    binding.submit.finishSuccess()
                    binding.inviteCodeEditText.hideKeyboard()
                    toastShort(getString(R.string.fill_invite_code_accepted))
                    setResult(RESULT_OK)
                    finish()
                }
            }
        }
    }
}
