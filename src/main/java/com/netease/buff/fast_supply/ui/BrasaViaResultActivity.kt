package com.netease.buff.fast_supply.ui

import android.content.Intent
import android.os.Bundle
import androidx.activity.viewModels
import brasavia.result.BrasaViaResultFragment
import brasavia.viewmodel.BrasaViaResultViewModel
import com.netease.buff.core.BuffActivity
import com.netease.ps.sparrow.activity.ActivityLaunchable

/** The result page of a fast supply ([BrasaViaResultFragment]): the supply's items and how they went. */
class BrasaViaResultActivity : BuffActivity() {

    private val viewModel: BrasaViaResultViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel.id = intent.getStringExtra(EXTRA_ID).orEmpty()
        setContentFragment(savedInstanceState) { BrasaViaResultFragment() }
    }

    companion object {
        private const val EXTRA_ID = "id"

        /** Opens the result of the fast supply [id]. */
        fun start(launchable: ActivityLaunchable, id: String) {
            val intent = Intent(launchable.launchableContext, BrasaViaResultActivity::class.java).putExtra(EXTRA_ID, id)
            launchable.startLaunchableActivity(intent, null)
        }
    }
}
