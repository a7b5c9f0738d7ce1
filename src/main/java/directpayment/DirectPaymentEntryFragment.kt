package directpayment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import com.netease.buff.core.BaseFragment
import com.netease.buff.core.BuffActivity
import com.netease.buff.databinding.PaymentStateDetailBinding
import directpayment.viewholder.PaymentStateDetailViewHolder
import viewmodel.SigningViewModel

/**
 * The Alipay direct payment (ZFT) entry that the wallet shows in its container (made by class name
 * through `router.DirectPaymentRouter`): loads the account state and shows it, with the signing
 * flow, through [PaymentStateDetailViewHolder]. Coming back from the Alipay app resumes the flow.
 */
class DirectPaymentEntryFragment : BaseFragment() {

    private val viewModel by viewModels<SigningViewModel>()

    private var _binding: PaymentStateDetailBinding? = null
    private var holder: PaymentStateDetailViewHolder? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = PaymentStateDetailBinding.inflate(inflater, container, false)
        _binding = binding
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val holder = PaymentStateDetailViewHolder(requireActivity() as BuffActivity, viewModel, _binding)
        this.holder = holder
        // Info reloaded after signing is shown again.
        viewModel.refreshedData.observe(viewLifecycleOwner) { holder.bindData(it) }
        _binding?.loadingView?.setOnRetryListener { load() }
        load()
    }

    private fun load() {
        val loadingView = _binding?.loadingView ?: return
        loadingView.showLoading()
        viewModel.loadInfo({
            _binding?.loadingView?.setFailed(it)
        }, {
            _binding?.loadingView?.hideLoadingImmediately()
            holder?.bindData(it.data)
        })
    }

    override fun onResume() {
        super.onResume()
        holder?.resumePendingSign()
    }

    override fun onPause() {
        super.onPause()
        holder?.markResumeNeeded()
    }

    override fun onDestroyView() {
        holder?.clearAll()
        holder = null
        _binding = null
        super.onDestroyView()
    }
}
