/*
 * Shows an order's manual-confirmation screen, rendering an activity-scoped ManualConfirmViewModel
 * into a list, a bottom bar and a "more" menu. Loading goes through a LoadingHelper whose onLoad
 * calls viewModel.fetch, and state changes reach bindState through a flow collected for the view's
 * lifetime. Activity-result launchers are registered as fields and handed to the adapter and
 * bottom bar, and they refresh the view model or change its coupon when their activities return. A
 * picked image is copied into FileCache and uploaded with a freshly requested token, and the
 * resulting URL is written to viewModel.uploadedImageUrl.
 */
package com.netease.buff.order.history.ui.manualConfirm

import adapters.ManualConfirmAdapter
import android.app.Activity
import android.content.Context
import android.graphics.Point
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.os.bundleOf
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.asFlow
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import qe.AppSession
import com.netease.buff.core.BuffFragment
import com.netease.buff.core.network.MessageResult
import com.netease.buff.market.model.BillOrder
import com.netease.buff.order.history.ui.manualConfirm.bottombar.OrderHistoryDetailBottomBarViewHolder
import com.netease.buff.widget.util.uploadToken.ImageUploadGenTokenResponse
import confirm.ManualConfirmResult
import com.netease.buff.databinding.ManualConfirmBinding
import decoration.SpacingItemDecoration
import decoration.SpaceDecoration
import games.GameNotifier
import helper.ImageUploader
import helper.LoadingHelper
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import app.endpoints.OkResult as OK
import orders.ManualConfirmViewModel
import orders.OrderHistoryAdapter
import orders.OrderHistoryAdapter.ManualConfirmItem
import request.ImageUploadGenTokenRequest
import app.resources.ColorRes
import res.StringRes
import app.listing.router.MembershipRouter
import app.listing.router.OrderDetailNavigator.Args as ManualConfirmArgs
import storage.FileCache
import extensions.asyncIO
import util.dpToPx
import util.getString
import utils.lifecycleValue
import utils.readInputStream
import extensions.resolveColor
import extensions.showMessage

/**
 * 手动确认页面
 */
class OrderHistoryDetailManualConfirmFragment : BuffFragment() {
    /**
     * The "_arg" key must match the one the args property reads back.
     */
    companion object {
        fun newInstance(args: ManualConfirmArgs): BuffFragment =
            OrderHistoryDetailManualConfirmFragment().apply { arguments = bundleOf("_arg" to args) }
    }

    /**
     * Read lazily on first use; the !! throws if the bundle has no "_arg" value of type
     * ManualConfirmArgs, so instances must come from newInstance.
     */
    private val args: ManualConfirmArgs by lazy {
        (requireArguments().getSerializable("_arg") as? ManualConfirmArgs)!!
    }

    /**
     * Scoped to the activity, so other fragments in the same activity share this instance and it
     * outlives this fragment's view.
     */
    private val viewModel by activityViewModels<ManualConfirmViewModel>()

    /**
     * Holds the exact instance added in onAttach so onDetach can remove that same observer.
     */
    private var lifecycleObserver: LifecycleObserver? = null
    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Watches the activity's lifecycle, not the fragment's, so the refresh follows the
        // activity returning to the foreground; a new observer with first = true is made on every
        // attach.
        val observer = object : DefaultLifecycleObserver {
            private var first: Boolean = true
            override fun onStart(owner: LifecycleOwner) {
                super.onStart(owner)
                // Skip the first start; refresh whenever the activity comes back later
                if (first) {
                    first = false
                } else {
                    viewModel.refresh { msg -> toastShort(msg.message) }
                }
            }
        }
        lifecycleObserver = observer

        requireActivity().lifecycle.addObserver(observer)
    }

    override fun onDetach() {
        super.onDetach()
        lifecycleObserver?.let { observer -> requireActivity().lifecycle.removeObserver(observer) }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The loading state is shown before state collection starts, so the list stays hidden
        // until content or failure is reported.
        loadingHolder.showLoading()

        bindView()
    }

    private fun bindView() {
        // The LiveData is turned into a flow and collected in the view lifecycle's scope, so
        // collection stops when the view is destroyed and each emitted state goes to bindState.
        viewModel.state.asFlow().onEach { bindState(it) }.launchIn(viewLifecycleOwner.lifecycleScope)
    }

    private val loadingHolder by lazy {
        object : LoadingHelper(
            binding.loadingView,
            binding.refreshView,
            listOf(binding.recyclerView),
            binding.emptyView
        ) {
            /**
             * Success and failure callbacks from fetch switch the helper to content or failure
             * view.
             */
            override fun onLoad() {
                viewModel.fetch({ showContent() }, { showFailure(it) })
            }
        }
    }

    /**
     * Inflated once per fragment instance and returned from onCreateView, so every view creation
     * gets this same binding.
     */
    private val binding by lazy { ManualConfirmBinding.inflate(layoutInflater) }

    /**
     * The launchers are passed in so list rows can start activities whose results come back to the
     * handlers below.
     */
    private val adapter by lazy {
        ManualConfirmAdapter(
            activity,
            viewModel,
            cameraLauncher,
            resultLauncher,
            pickImageLauncher,
            pickFileLauncher
        )
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) = binding.root

    private fun bindState(state: ManualConfirmViewModel.State) {
        // Setup runs only while no adapter is attached, so the two decorations are added once and
        // not again on every state emission.
        if (binding.recyclerView.adapter == null) {
            binding.recyclerView.adapter = adapter
            binding.recyclerView.layoutManager = LinearLayoutManager(binding.recyclerView.context)
            binding.recyclerView.addItemDecoration(
                SpacingItemDecoration(
                    binding.root.resources,
                    false,
                    binding.root.resources.dpToPx(100),
                    dividerColor = binding.root.resolveColor(ColorRes.divider),
                    dividerEndSpacing = binding.root.resources.dpToPx(9)
                )
            )
            binding.recyclerView.addItemDecoration(SpaceDecoration.create(activity))
        }
        adapter.submit(state)

        // The safe call skips binding whenever lifecycleValue yields null.
        bottomBarViewHolder?.bind()

        // The "more" button is bound only once the state carries an order.
        state.order?.let { bindOrder(it) }
    }

    private val bottomBarViewHolder: OrderHistoryDetailBottomBarViewHolder? by lifecycleValue {
        OrderHistoryDetailBottomBarViewHolder(viewModel, binding, pickFileLauncher)
    }

    private fun bindOrder(order: BillOrder) {
        OrderHistoryAdapter.bindMoreButton(
            activity,
            binding.more,
            listOf(ManualConfirmItem.HELP, ManualConfirmItem.FEEDBACK),
            { loadingHolder.showLoading() },
            null,
            null,
            order,
            args.mode,
            { viewModel.partnerInfo() }
        )
    }

    /**
     * The result is parsed as a coupon-picker result; a SELECTED result whose coupon is null also
     * gives a null couponId.
     */
    private val cameraLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK && result.data != null) {
                val picked = MembershipRouter.parseResult(result.data ?: return@registerForActivityResult)

                // NONE passes null to clear the coupon.
                val couponId =
                    when (picked.type) {
                        MembershipRouter.CouponPickerResultType.NONE -> null
                        MembershipRouter.CouponPickerResultType.SELECTED -> picked.coupon?.id
                    }

                // orEmpty turns a null couponId into an empty string; the game comes from the
                // order's game and falls back to AppSession.game when resolveGame returns null.
                viewModel.changeCoupon(
                    couponId.orEmpty(),
                    this.viewModel.orderInfo.id,
                    GameNotifier.resolveGame(this.viewModel.orderInfo.game) ?: AppSession.game,
                    { msg -> activity.toastLong(msg.message) },
                    loadingHolder
                )
            }
        }
    /**
     * Any OK result triggers a refresh, and refresh failures appear in the loading helper's
     * failure view.
     */
    private val pickFileLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                viewModel.refresh { msg -> this.loadingHolder.showFailure(msg) }
            }
        }

    private val resultLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK && result.data != null) {
                // This shadows the lambda's result; a missing extra, another type or success =
                // false leaves the screen unchanged.
                val result = result.data?.getSerializableExtra("_result") as? ManualConfirmResult
                if (result?.success == true) {
                    viewModel.refresh { msg -> this.loadingHolder.showFailure(msg) }
                }
            }
        }

    /**
     * PickVisualMedia delivers null when nothing is picked, in which case nothing happens.
     */
    private val pickImageLauncher =
        registerForActivityResult(ActivityResultContracts.PickVisualMedia()) { uri ->
            if (uri != null) {
                launchOnUI {
                    // The picked content is copied into FileCache under the URI's string; a null
                    // file means it could not be read and only a message is shown.
                    val file = activity.contentResolver.readInputStream(uri) { stream ->
                        FileCache.save(uri.toString(), stream)
                    }

                    if (file == null) {
                        binding.root.showMessage(binding.root.getString(StringRes.imageLoadFailed))
                    } else {
                        uploadPickedImage(file)
                    }
                }
            }
        }

    /**
     * Maps a cached file to its uploaded URL for this fragment's lifetime, so picking an image
     * that maps to an equal File reuses the URL without a new token or upload.
     */
    private val pickedImageUrls = mutableMapOf<File, String>()
    private fun uploadPickedImage(file: File) =
        launchOnUI {
            val pickedUrl = pickedImageUrls[file]
            if (pickedUrl != null) {
                viewModel.uploadedImageUrl.value = pickedUrl
            } else {
                // The token request runs through asyncIO and is awaited, so the rest of the upload
                // waits for it.
                val tokenResult = asyncIO {
                    ImageUploadGenTokenRequest(ImageUploadGenTokenRequest.UploadTokenSource.FEEDBACK).getValidatedResult()
                }.await()
                // A MessageResult stops the upload after showing its message; only OK proceeds.
                when (tokenResult) {
                    is MessageResult -> {
                        binding.root.showMessage(tokenResult.message)
                        return@launchOnUI
                    }
                    is OK -> {
                        // The cast assumes an OK result here always carries an
                        // ImageUploadGenTokenResponse.
                        val token = (tokenResult.data as ImageUploadGenTokenResponse).data.token
                        val image = try {
                            // FileNotFoundException is an IOException, so a vanished cache file is
                            // also caught here; on failure nothing is stored and the URL is not
                            // published.
                            ImageUploader.upload(token, FileInputStream(file))
                        } catch (e: IOException) {
                            binding.root.showMessage(e.message ?: "Unknown error")
                            return@launchOnUI
                        }
                        val url = image.url
                        // Stored before publishing, so the next pick of the same file takes the
                        // cached branch above.
                        pickedImageUrls[file] = url
                        // The image's width and height are recorded under its URL, e.g. a 1080x720
                        // upload stores Point(1080, 720).
                        ImageUploader.imageSizes()[url] = Point(image.width, image.height)
                        viewModel.uploadedImageUrl.value = url
                    }
                }
            }
        }
}
