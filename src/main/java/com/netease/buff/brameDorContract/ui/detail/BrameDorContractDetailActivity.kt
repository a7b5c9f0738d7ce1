package com.netease.buff.brameDorContract.ui.detail

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.viewModels
import com.netease.buff.core.BuffActivity
import features.AppFeatureFlags
import tradeupviewmodel.ContractDetailViewModel

/**
 * The screen of one trade-up contract: its detail and, where comments are on, its comments
 * ([BrameDorContractDetailContainerFragment]). Opened with the contract's "id" (and optionally
 * "history_id", "user_id", "show_comment", "show_up_and_down", "show_bottom_bar") in its extras;
 * it loads the contract once for its pages.
 */
class BrameDorContractDetailActivity : BuffActivity() {

    companion object {
        fun createIntent(
            context: Context,
            contractId: String,
            contractHistoryId: String? = null,
            userId: String? = null,
            showBottomBar: Boolean = false
        ): Intent = Intent(context, BrameDorContractDetailActivity::class.java)
            .putExtra("id", contractId)
            .putExtra("history_id", contractHistoryId)
            .putExtra("user_id", userId)
            .putExtra("show_bottom_bar", showBottomBar)
    }

    private val viewModel by viewModels<ContractDetailViewModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without the contract there is nothing to show.
        val contractId = intent.getStringExtra("id")
        if (contractId == null) {
            finish()
            return
        }
        val contractHistoryId = intent.getStringExtra("history_id")
        viewModel.load(contractId, contractHistoryId)
        setContentFragment(savedInstanceState) {
            BrameDorContractDetailContainerFragment.newInstance(
                contractId,
                contractHistoryId,
                intent.getStringExtra("user_id"),
                intent.getBooleanExtra("show_comment", AppFeatureFlags.isCommentEnabled()),
                intent.getBooleanExtra("show_up_and_down", true),
                intent.getBooleanExtra("show_bottom_bar", false)
            )
        }
    }
}
