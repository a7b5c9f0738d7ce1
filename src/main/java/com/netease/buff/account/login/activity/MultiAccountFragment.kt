/*
 * Lists the accounts kept on the device and lets the user switch between them. `onResume` calls
 * `populate`, which rebuilds one text row per visible account, with a check mark on the current
 * one. A tap on another row stores that account as the login and finishes the activity. The add
 * button opens the login screen, and the activity finishes once that login completes.
 */
package com.netease.buff.account.login.activity

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.listing.router.LoginNavigator
import app.userinfo.config.AccountConfigStore
import com.netease.buff.account.login.model.Login
import com.netease.buff.core.BaseFragment
import com.netease.buff.databinding.FragmentMultiAccountBinding

/**
 * The accounts kept on the device, the current one first: tapping another one switches to it, and
 * a new account is added through the login screen.
 */
class MultiAccountFragment : BaseFragment() {

    companion object {
        fun newInstance(): MultiAccountFragment = MultiAccountFragment()
    }

    private var binding: FragmentMultiAccountBinding? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = FragmentMultiAccountBinding.inflate(inflater, container, false)
        this.binding = binding
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding!!.addAccount.setOnClickListener {
            // After a login completes, the activity closes, returning to the screen beneath it.
            LoginNavigator.startLogin(this, onLogin = { activity.finish() })
        }
    }

    /**
     * Rebuilding on each resume makes a return from the login screen show the new account.
     */
    override fun onResume() {
        super.onResume()
        populate()
    }

    private fun populate() {
        // Returns when there is no view, as after `onDestroyView` cleared the binding.
        val list = binding?.accountList ?: return
        // Clears the old rows so a repeated resume does not duplicate them.
        list.removeAllViews()
        val accounts = AccountConfigStore.getAccountListOrEmpty().filter { it.hidden != true }
        val currentId = AccountConfigStore.getCurrentAccountItem()?.user?.id
        accounts.forEach { item ->
            val user = item.user ?: return@forEach
            val sessionId = item.sessionId ?: return@forEach
            val row = TextView(requireContext())
            // Vertical padding in pixels, not dp.
            row.setPadding(0, 24, 0, 24)
            row.text = if (user.id == currentId) "${user.nickname} ✓" else user.nickname
            row.setOnClickListener {
                // Tapping the account already in use only closes the screen.
                if (user.id == currentId) {
                    activity.finish()
                    return@setOnClickListener
                }
                launchOnUI {
                    // Makes the tapped account the login again from its stored user id and session
                    // id, with no server call.
                    LoginActivity.updateLoginInfo(Login.Data(user.id, sessionId, user))
                    activity.finish()
                }
            }
            list.addView(row)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }
}
