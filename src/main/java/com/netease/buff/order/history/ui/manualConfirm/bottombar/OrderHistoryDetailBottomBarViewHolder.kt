package com.netease.buff.order.history.ui.manualConfirm.bottombar

import android.content.Intent
import androidx.activity.result.ActivityResultLauncher
import com.netease.buff.databinding.ManualConfirmBinding
import extensions.showIf
import orders.ManualConfirmViewModel

/**
 * The bottom bar of the manual-confirmation page: the due step and the time left for it.
 */
class OrderHistoryDetailBottomBarViewHolder(
    private val viewModel: ManualConfirmViewModel,
    private val binding: ManualConfirmBinding,
    @Suppress("unused") private val pickFileLauncher: ActivityResultLauncher<Intent>
) {

    fun bind() {
        val data = viewModel.state.value?.order?.manualConfirmData
        val step = data?.subtitle()
        binding.bottomBar.showIf(step != null && data?.isWaiting() == true)
        binding.bottomBar.text = step.orEmpty()
    }
}
