package com.netease.buff.account.login.activity

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.listing.router.LoginNavigator
import app.userinfo.config.AccountConfigStore
import com.netease.buff.account.login.network.LoginRequest
import com.netease.buff.core.BaseFragment
import com.netease.buff.core.network.MessageResult
import com.netease.buff.core.network.OkResult
import com.netease.buff.databinding.FragmentLoginBinding

/**
 * The login form of [LoginActivity]: the mobile number, then the login. A successful login stores
 * the account and hands the result to the activity. The accounts kept on the device open from it.
 */
class LoginFragment : BaseFragment() {

    companion object {
        fun newInstance(): LoginFragment = LoginFragment()
    }

    private var binding: FragmentLoginBinding? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = FragmentLoginBinding.inflate(inflater, container, false)
        this.binding = binding
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val binding = binding!!
        binding.loginButton.setOnClickListener {
            val mobile = binding.loginMobile.text.toString().trim()
            if (mobile.isEmpty()) {
                binding.loginMobile.requestFocus()
                return@setOnClickListener
            }
            binding.loginButton.isEnabled = false
            launchOnUI {
                when (val result = LoginRequest(mobile).execute()) {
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

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }
}
