package melnotec

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import app.like.formatDefaultCurrencyString
import com.netease.buff.R
import com.netease.buff.core.BaseFragment
import com.netease.buff.databinding.PackageDetailBinding
import com.netease.buff.package_deal.response.PackageOverviewResponse
import extensions.hide
import extensions.show

/**
 * The detail of one package on sale: its name, the summary of the package (how many assets, its
 * price) and the list of its goods ([PackageDetailOverviewFragment]), which reports the summary
 * back through [updateSummary].
 */
class PackageDetailFragment : BaseFragment() {

    /** What a package's pages are opened with (the "_arg" argument): the [game] and the package's [sellOrderId]. */
    data class Args(val game: String, val sellOrderId: String) : java.io.Serializable

    companion object {
        private const val ARG_TITLE = "title"

        fun newInstance(args: Args, title: String?): PackageDetailFragment = PackageDetailFragment().apply {
            arguments = bundleOf("_arg" to args, ARG_TITLE to title)
        }
    }

    private var binding: PackageDetailBinding? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = PackageDetailBinding.inflate(inflater, container, false)
        this.binding = binding
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val binding = binding!!
        binding.toolbar.setTitle(requireArguments().getString(ARG_TITLE) ?: getString(R.string.package_overview_title))
        if (savedInstanceState == null) {
            val overview = PackageDetailOverviewFragment().apply {
                arguments = bundleOf("_arg" to this@PackageDetailFragment.requireArguments().getSerializable("_arg"))
            }
            childFragmentManager.beginTransaction().replace(binding.overviewContainer.id, overview).commit()
        }
        super.onViewCreated(view, savedInstanceState)
    }

    override fun onDestroyView() {
        binding = null
        super.onDestroyView()
    }

    /** Shows [summary] above the goods when [visible] and there is one; hides it otherwise. */
    fun updateSummary(visible: Boolean, summary: PackageOverviewResponse.Summary?) {
        val view = binding?.summary ?: return
        if (!visible || summary == null) {
            view.hide()
            return
        }
        view.text = getString(R.string.package_detail_summary, summary.assetCount, summary.price?.formatDefaultCurrencyString() ?: "")
        view.show()
    }
}
