/*
 * Shows the manual-confirm order detail page: a list and bottom bar rendered from the
 * activity-scoped view model's page info, plus a more menu for the current order. Actions started
 * from the adapter and bottom bar come back through four activity-result launchers. Their handlers
 * change the fee discount, store an image URL in the view model, refetch the order, or upload a
 * picked image. Picked images are copied to a cache file and uploaded with a freshly fetched
 * token, and the resulting URL is remembered per file. Steam trade-offer notifications that match
 * a button of the loaded steps, and every activity start after the first, trigger a refetch.
 */
package order.history.manualconfirm

import android.app.Activity
import android.content.Context
import android.graphics.Point
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.os.bundleOf
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.asFlow
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.endpoints.OkResult
import app.game.GameConfig
import app.listing.router.CouponSelectRouter
import app.listing.router.OrderDetailNavigator
import app.orderhistory.OrderHistoryP2PManager
import com.netease.buff.R
import app.steam.SteamPageResult
import ui.dialog.ImageUrlResolver
import ui.dialog.PageLoader
import bottombar.OrderHistoryDetailBottomBarViewHolder
import com.netease.buff.core.BaseFragment
import com.netease.buff.core.CoreSettings
import com.netease.buff.core.network.ApiRequest
import com.netease.buff.core.network.MessageResult
import com.netease.buff.market.model.BillOrder
import com.netease.buff.order.history.ui.OrderHistoryActions
import com.netease.buff.order.history.ui.OrderHistoryDetailViewModel
import com.netease.buff.widget.util.uploadToken.ImageUploadGenTokenResponse
import com.netease.buff.widget.view.BuffLoadingView
import com.netease.buff.widget.view.BuffSwipeRefreshLayout
import com.netease.buff.widget.web.model.SteamRequestNotifyParams
import com.netease.buff.widget.web.model.WrappedSteamRequestNotifyParams
import com.netease.buff.databinding.OrderHistoryDetailManualConfirmBinding
import decoration.EdgeItemDecoration
import decoration.SpacingItemDecoration
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import request.ImageUploadGenTokenRequest
import storage.ImageFileCache
import util.dpToPx
import extensions.getColorCompat
import util.getString
import util.orBlank
import util.readToFile
import extensions.runAsync
import util.showSnackBar
import util.viewBound

class OrderHistoryDetailManualConfirmFragment : BaseFragment() {
    /**
     * Kept so that onDetach removes the same instance it added to the activity lifecycle.
     */
    private var lifecycleObserver: LifecycleObserver? = null

    companion object {
        /**
         * Stores the args under "_arg", the key the args property reads back; they must be
         * Serializable because they are read with getSerializable.
         */
        fun newInstance(args: OrderDetailNavigator.Args): BaseFragment {
            return OrderHistoryDetailManualConfirmFragment().apply {
                arguments = bundleOf("_arg" to args)
            }
        }
    }

    /**
     * Created on first use, which is the reload in onViewCreated; its loadData goes to the view
     * model's loadOrderHistory.
     */
    private val listController by lazy {
        DetailLoadingController(binding.loadingView, binding.swipeRefreshLayout, binding.emptyView, listOf(binding.recyclerView))
    }

    /**
     * The safe cast followed by !! makes a missing or wrongly typed argument throw on first access
     * instead of giving null.
     */
    private val args: OrderDetailNavigator.Args by lazy {
        (requireArguments().getSerializable("_arg") as? OrderDetailNavigator.Args)!!
    }
    /**
     * Activity-scoped, so the order state is shared with the hosting activity and outlives this
     * fragment's views.
     */
    private val viewModel: OrderHistoryDetailViewModel by activityViewModels()
    /**
     * Held by lazy, so every call to onCreateView returns the same inflated hierarchy.
     */
    private val binding: OrderHistoryDetailManualConfirmBinding by lazy {
        OrderHistoryDetailManualConfirmBinding.inflate(layoutInflater)
    }

    /**
     * Registered as property initializers so registration happens before the fragment reaches
     * STARTED, as the Activity Result API requires.
     */
    private val couponLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        onCouponResult(result)
    }

    private val verifyLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        onVerifyResult(result)
    }

    private val refreshLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        onRefreshResult(result)
    }

    private val pickImageLauncher = registerForActivityResult(ActivityResultContracts.PickVisualMedia()) { uri ->
        onImagePicked(uri)
    }

    /**
     * Lives as long as this fragment instance; a hit for the same File skips both the token
     * request and the upload.
     */
    private val uploadedUrls = mutableMapOf<File, String>()

    /**
     * renderPage calls it with a safe call, so updates are skipped whenever this yields null.
     */
    private val bottomBarViewHolder by viewBound {
        OrderHistoryDetailBottomBarViewHolder(viewModel, binding, refreshLauncher)
    }

    private val adapter by lazy {
        OrderHistoryDetailAdapter(
            activity, viewModel, couponLauncher, verifyLauncher, pickImageLauncher, refreshLauncher
        )
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Observes the activity's lifecycle, not the fragment's, so starts of the whole screen are
        // counted.
        lifecycleObserver = object : DefaultLifecycleObserver {
            // the first start comes with the initial load, only later starts refresh
            private var first = true

            override fun onStart(owner: LifecycleOwner) {
                // For example, attach and then the first start consume the flag; returning from
                // the background later starts a fetch.
                if (first) {
                    first = false
                } else {
                    viewModel.fetchOrderHistory {
                        toastShort(it.message)
                    }
                }
            }
        }.also { requireActivity().lifecycle.addObserver(it) }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        return binding.root
    }

    override fun onDetach() {
        super.onDetach()
        // Removes the observer so later activity starts no longer refetch through this detached
        // fragment.
        lifecycleObserver?.let { requireActivity().lifecycle.removeObserver(it) }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Starts the initial load before the page flow is collected, which is why the observer
        // skips the first start.
        listController.reload()
        bindView()
        OrderHistoryP2PManager.subscribeP2PManualTradeOfferState(this) { params ->
            handleSteamRequestNotify(params)
        }
    }

    private fun handleSteamRequestNotify(params: WrappedSteamRequestNotifyParams?) {
        // Notifications are dropped while finishing, when params are null, or when no operation
        // steps are loaded yet.
        if (finishing) return
        params ?: return

        val stepInfos = viewModel.manualConfirmData?.operation?.steps ?: return

        // The first step whose buttons include params.buttonId is handled and steps with null
        // buttons are skipped. For steps [A with null buttons, B with buttons 1 and 2] and
        // buttonId 2, A is skipped and B matches.
        outer@ for (stepInfo in stepInfos) {
            val buttons = stepInfo.buttons ?: continue
            var isMatch = false
            buttons.forEach { button ->
                if (button.id == params.buttonId) {
                    isMatch = true
                    // This leaves only the current lambda call, so the remaining buttons are still
                    // compared; isMatch stays true either way.
                    return@forEach
                }
            }
            if (!isMatch) {
                continue@outer
            }
            // Maps request.action to an enum by id; an unknown id yields null, falls to else, and
            // still leads to the refetch below.
            when (SteamRequestNotifyParams.Action.values().find {
                it.id == params.request.action
            }) {
                SteamRequestNotifyParams.Action.SEND_OFFER -> {
                    toastShort(getString(R.string.steam_offer_sent), false)
                    // Only a sent offer flips steamActionSwitched; the other actions just show a
                    // toast.
                    viewModel.steamActionSwitched.value = true
                }
                SteamRequestNotifyParams.Action.ACCEPT_OFFER -> {
                    toastShort(getString(R.string.steam_offer_accepted), false)
                }
                SteamRequestNotifyParams.Action.CANCEL_OFFER -> {
                    toastShort(getString(R.string.steam_offer_canceled), false)
                }
                SteamRequestNotifyParams.Action.DECLINE_OFFER -> {
                    toastShort(getString(R.string.steam_offer_declined), false)
                }
                else -> {
                    // ignore
                }
            }

            // The break means one notification causes at most one toast and one fetch, even if
            // several steps share the button id.
            viewModel.fetchOrderHistory {
                toastShort(it.message)
            }
            break@outer
        }
    }

    private fun bindView() {
        // The LiveData is collected in the view lifecycle scope, so collection ends with the view;
        // a null page info throws at the !!.
        viewModel.pageInfoFlow.asFlow().onEach { pageInfo ->
            renderPage(pageInfo!!)
        }.launchIn(viewLifecycleOwner.lifecycleScope)
    }

    private fun renderPage(pageInfo: OrderHistoryDetailViewModel.PageInfo) {
        // The adapter check makes setup run once per RecyclerView, so the decorations are not
        // added again on later emissions.
        if (binding.recyclerView.adapter == null) {
            binding.recyclerView.adapter = adapter
            binding.recyclerView.layoutManager = LinearLayoutManager(binding.recyclerView.context)
            val resources = binding.root.resources
            binding.recyclerView.addItemDecoration(
                SpacingItemDecoration(
                    resources, false, binding.root.resources.dpToPx(100),
                    bottom = binding.root.resources.dpToPx(9),
                    dividerColor = binding.root.getColorCompat(R.color.divider)
                )
            )
            binding.recyclerView.addItemDecoration(EdgeItemDecoration.create(activity))
        }
        adapter.submit(pageInfo)
        bottomBarViewHolder?.update()
        // The more menu is rebound on every emission that carries an order.
        pageInfo.order?.let { bindOrderMenu(it) }
    }

    /**
     * The reload callback goes through the list controller, and the last lambda reads
     * tradePartnerSteamInfo only when the menu calls it.
     */
    fun bindOrderMenu(order: BillOrder) {
        OrderHistoryActions.setupMoreMenu(
            activity,
            binding.moreIcon,
            listOf(OrderHistoryActions.Action.HELP, OrderHistoryActions.Action.FEEDBACK),
            { listController.reload() },
            null,
            null,
            order,
            args.mode,
            { viewModel.tradePartnerSteamInfo }
        )
    }

    /**
     * Flow: cached URL check, token fetch off the main thread, upload, then store the URL in both
     * caches and in the view model.
     */
    private fun uploadPickedImage(file: File) = launchOnUI {
        val cachedUrl = uploadedUrls[file]
        if (cachedUrl != null) {
            viewModel.imageUrl.value = cachedUrl
            return@launchOnUI
        }
        // A MessageResult shows its message and aborts the upload; an OkResult supplies the token.
        val uploadToken = runAsync {
            val request: ApiRequest<ImageUploadGenTokenResponse> =
                ImageUploadGenTokenRequest(ImageUploadGenTokenRequest.UploadTokenSource.FEEDBACK)
            request.fetch()
        }.await().let { result ->
            when (result) {
                is MessageResult -> {
                    binding.root.showSnackBar(result.message)
                    return@launchOnUI
                }
                is OkResult -> {
                    (result.data as ImageUploadGenTokenResponse).data.token
                }
            }
        }

        // do upload and cache url
        val uploadResult = try {
            // Only IOException is caught here; any other failure from the upload is not handled in
            // this method.
            ImageUrlResolver.uploadFile(uploadToken, FileInputStream(file))
        } catch (e: IOException) {
            binding.root.showSnackBar(e.message ?: "Unknown error")
            return@launchOnUI
        }
        val uploadUrl = uploadResult.url
        uploadedUrls[file] = uploadUrl
        // Records the uploaded image's size under its URL in the resolver's cache.
        ImageUrlResolver.cache().put(uploadUrl, Point(uploadResult.width, uploadResult.height))
        viewModel.imageUrl.value = uploadUrl
    }

    private fun onCouponResult(result: ActivityResult) {
        if (result.resultCode == Activity.RESULT_OK && result.data != null) {
            val selection = CouponSelectRouter.parseResult(result.data!!)
            // UNCHANGED returns without a request; NONE sends a cleared coupon, which reaches
            // changeFeeDiscount as the orBlank of null.
            val couponId = when (selection.action) {
                CouponSelectRouter.Action.UNCHANGED -> return
                CouponSelectRouter.Action.NONE -> null
                CouponSelectRouter.Action.SELECTED -> selection.coupon?.id
            }
            // The game is resolved from the current order, falling back to the default game when
            // it cannot be resolved.
            viewModel.changeFeeDiscount(
                couponId.orBlank(),
                viewModel.currentOrder.id,
                GameConfig.resolve(viewModel.currentOrder.game) ?: CoreSettings.defaultGame(),
                {
                    activity.toastShort(it.message)
                },
                listController
            )
        }
    }

    private fun onVerifyResult(result: ActivityResult) {
        if (result.resultCode == Activity.RESULT_OK && result.data != null) {
            val pageResult = result.data?.getSerializableExtra("_result")
                    as? SteamPageResult ?: return
            if (pageResult.success) {
                // Only when the result code is "3" is the page's data stored as the image URL; any
                // successful result refetches.
                if (pageResult.code == "3") {
                    viewModel.imageUrl.value = (result.data?.getSerializableExtra("_result")
                            as? SteamPageResult)?.data
                }
                viewModel.fetchOrderHistory { message ->
                    listController.handleResult(message)
                }
            }
        }
    }

    private fun onRefreshResult(result: ActivityResult) {
        // Only RESULT_OK refetches; the returned intent is not needed here.
        if (result.resultCode == Activity.RESULT_OK) {
            viewModel.fetchOrderHistory { message ->
                listController.handleResult(message)
            }
        }
    }

    private fun onImagePicked(uri: Uri?) {
        uri ?: return
        launchOnUI {
            // The uri string is the cache key for the copied file; a null file means the copy
            // failed and the upload is not attempted.
            val file = activity.contentResolver.readToFile(uri) { stream ->
                ImageFileCache.save(uri.toString(), stream)
            }
            if (file == null) {
                binding.root.showSnackBar(binding.root.getString(R.string.image_load_failed))
                return@launchOnUI
            }
            uploadPickedImage(file)
        }
    }

    /**
     * Inner so loadData can reach the fragment's view model; retryLoad is passed so a failed load
     * can be retried.
     */
    private inner class DetailLoadingController(outerView: BuffLoadingView, layout: BuffSwipeRefreshLayout, emptyView: TextView, list: List<RecyclerView>) : PageLoader(outerView, layout, list, emptyView) {
        override fun loadData() {
            viewModel.loadOrderHistory(::retryLoad) {
                handleResult(it)
            }
        }
    }
}
