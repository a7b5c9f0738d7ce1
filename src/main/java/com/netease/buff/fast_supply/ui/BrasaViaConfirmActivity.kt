package com.netease.buff.fast_supply.ui

import android.os.Bundle
import androidx.activity.viewModels
import brasavia.BrasaViaNavigator
import brasavia.viewmodel.BrasaViaViewModel
import com.netease.buff.core.BuffActivity

/**
 * The fast-supply confirm page ([BrasaViaConfirmFragment]), opened by
 * [BrasaViaNavigator.confirm] with the previewed items. Without them (e.g. after the process was
 * recreated) there is nothing to confirm and the page closes.
 */
class BrasaViaConfirmActivity : BuffActivity() {

    private val viewModel: BrasaViaViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val args = BrasaViaNavigator.takeArguments()
        if (args == null) {
            finish()
            return
        }
        viewModel.initialize(args.first, args.second)
        setContentFragment(savedInstanceState) { BrasaViaConfirmFragment() }
    }
}
