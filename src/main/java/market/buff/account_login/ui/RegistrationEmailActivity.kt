/*
 * Trims the typed address and sends it with EmailRequest in a coroutine. The submit button shows
 * loading until the server answers. A message result ends the loading as a failure and shows the
 * message, leaving the screen open. An ok result fetches the profile again, then closes the
 * screen.
 */
package market.buff.account_login.ui

import android.os.Bundle
import app.account.request.EmailRequest
import com.netease.buff.R
import com.netease.buff.account.network.UserRequest
import com.netease.buff.core.BuffActivity
import com.netease.buff.core.PersistentConfig
import com.netease.buff.core.network.MessageResult
import com.netease.buff.core.network.OkResult
import com.netease.buff.databinding.ActivityRegistrationEmailBinding
import kotlinx.coroutines.launch

/**
 * Registers an e-mail address for the signed-in account (opened when the server answers
 * "Email Not Set"); once saved, the account's profile is fetched again and the screen closes.
 */
class RegistrationEmailActivity : BuffActivity() {

    private lateinit var binding: ActivityRegistrationEmailBinding

    override val pvTitleRes: Int = R.string.registration_email_title

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityRegistrationEmailBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // Prefills the field with the stored address; with no signed-in user the field starts
        // empty.
        binding.emailEditText.setText(PersistentConfig.user?.email)
        binding.submit.setOnClickListener { submit() }
    }

    private fun submit() {
        val email = binding.emailEditText.text.toString().trim()
        // A blank entry trims to empty, so no request is sent and the field takes focus again.
        if (email.isEmpty()) {
            binding.emailEditText.requestFocus()
            return
        }
        binding.submit.startLoading()
        launch {
            when (val result = EmailRequest(email).execute()) {
                is MessageResult -> {
                    binding.submit.finishFailure()
                    toastLong(result.message)
                }
                is OkResult -> {
                    // This call finishes before the screen closes, and its result is not checked.
                    UserRequest().execute()
                    binding.submit.finishSuccess()
                    toastShort(getString(R.string.registration_email_saved))
                    finish()
                }
            }
        }
    }
}
