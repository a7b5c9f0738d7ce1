package com.netease.buff.account.login.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.listing.router.LoginNavigator
import app.userinfo.config.AccountConfigStore
import com.netease.buff.R
import com.netease.buff.account.login.network.LoginRequest
import com.netease.buff.core.BaseFragment
import com.netease.buff.core.network.MessageResult
import com.netease.buff.core.network.OkResult
import com.netease.buff.databinding.FragmentLoginBinding

/**
 * The login form of [LoginActivity]: the country or region of the mobile number (picked in
 * [PickCountryActivity]), the number, then the login. A successful login stores the account and
 * hands the result to the activity. The accounts kept on the device open from it.
 */
class LoginFragment : BaseFragment() {

    companion object {
        fun newInstance(): LoginFragment = LoginFragment()

        private const val REQUEST_COUNTRY = 1
    }

    private var binding: FragmentLoginBinding? = null

    /** The calling code of the mobile number; China's until another is picked. */
    private var countryCode = "86"

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = FragmentLoginBinding.inflate(inflater, container, false)
        this.binding = binding
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val binding = binding!!
        binding.loginRegion.text = getString(R.string.login_region, countryCode)
        binding.loginRegion.setOnClickListener {
            PickCountryActivity.launchForResult(this, REQUEST_COUNTRY)
        }
        binding.loginButton.setOnClickListener {
            val mobile = binding.loginMobile.text.toString().trim()
            if (mobile.isEmpty()) {
                binding.loginMobile.requestFocus()
                return@setOnClickListener
            }
            binding.loginButton.isEnabled = false
            launchOnUI {
                when (val result = LoginRequest(mobile, countryCode).execute()) {
                    is MessageResult -> {
                        binding.loginButton.isEnabled = true
                        toastShort(result.message)
                    }
                    is OkResult -> {
                        LoginActivity.updateLoginInfo(result.data.data)
                        (activity as? LoginActivity)?.handleLoginResult(result.data.data)
                    }
                }
            }
        }
        // Where the user's plan allows several accounts, the ones kept on the device are a tap
        // away: switching to one of them closes the login too.
        if (AccountConfigStore.allowMultiAccount && AccountConfigStore.getAccountListOrEmpty().any { it.hidden != true }) {
            binding.keptAccounts.visibility = View.VISIBLE
            binding.keptAccounts.setOnClickListener {
                LoginNavigator.startMultiAccountLogin(this, onLogin = { activity.finish() })
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        val picked = PickCountryActivity.parseCountryResult(data)
        if (requestCode == REQUEST_COUNTRY && resultCode == Activity.RESULT_OK && picked != null) {
            countryCode = picked
            binding?.loginRegion?.text = getString(R.string.login_region, picked)
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }
}
