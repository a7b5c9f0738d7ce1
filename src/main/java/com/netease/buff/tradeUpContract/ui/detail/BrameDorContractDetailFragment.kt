package com.netease.buff.tradeUpContract.ui.detail

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.viewModels
import androidx.lifecycle.asFlow
import androidx.lifecycle.lifecycleScope
import com.netease.buff.comment_reply.model.CommentDisplay
import com.netease.buff.comment_reply.model.ReplyDisplay
import com.netease.buff.core.BaseFragment
import com.netease.buff.core.router.BrameDorContractRouter
import com.netease.buff.core.network.MessageResult
import com.netease.buff.tradeUpContract.model.CustomizeGoods
import com.netease.buff.tradeUpContract.model.Ingredient
import com.netease.buff.tradeUpContract.model.TradeUpContractItem
import com.netease.buff.tradeUpContract.model.TradeUpContractRequestContainer
import com.netease.buff.tradeUpContract.network.response.TradeUpContractDetailCheckResponse
import com.netease.buff.tradeUpContract.network.response.TradeUpContractDetailResponse
import com.netease.buff.tradeUpContract.network.response.TradeUpContractGoodsAllInfoResponse
import router.CommentRouter
import app.common.ui.CommentStore
import app.userinfo.config.UserInfoConfigStore
import androidx.core.content.ContextCompat
import decoration.DividerDecoration
import ui.dialog.DialogBuilderHelper
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.take
import app.endpoints.OkResult
import textutil.getTextLength
import com.netease.buff.databinding.FragmentBrameDorContractDetailBinding
import tradeupevents.ContractEvents
import bramedor.contract.BrameDorContractPrefs
import ff.ContractItem
import com.netease.buff.tradeUpContract.model.ContractStatus
import tradeupmodel.ContractUpType
import com.netease.buff.R
import tradeuprequest.CheckContractRequest
import tradeuprequest.LoadContractRequest
import tradeuprequest.LoadGoodsInfoRequest
import tradeuprequest.SaveAndPublishContractRequest
import tradeupviewmodel.ContractDetailViewModel
import tradeupwidget.AlertDialogHelper
import tradeupwidget.PaddingDecoration
import decoration.SpacingDecoration
import extensions.asyncIO
import utils.clickable
import extensions.exhaustive
import extensions.gone
import extensions.visible
import extensions.withIO

/**
 * All configuration comes from the arguments set by newInstance, read lazily, so the lazy
 * properties must not be touched before arguments are attached.
 */
class BrameDorContractDetailFragment: BaseFragment() {

    companion object {
        /**
         * The keys written here are the same ones the lazy properties read, so a key renamed on
         * one side must be renamed on the other.
         */
        fun newInstance(
            contractId: String,
            contractHistoryId: String?,
            showUpAndDown: Boolean,
            showBottomBar: Boolean
        ): BrameDorContractDetailFragment {
            return BrameDorContractDetailFragment().apply {
                arguments = Bundle().apply {
                    putString("id", contractId)
                    // When the history id is null its key is left out, so contractHistoryId later
                    // reads back as null.
                    if (contractHistoryId != null) {
                        putString("history_id", contractHistoryId)
                    }

                    // showUpAndDown is stored as "history_preview", and that flag is what
                    // updateUpAndDown checks before showing the up/down button.
                    putBoolean("history_preview", showUpAndDown)
                    putBoolean("show_bottom_bar", showBottomBar)
                }
            }
        }
    }

    private lateinit var binding: FragmentBrameDorContractDetailBinding

    /**
     * Asserted non-null, so reading it throws if the fragment was built without an "id" argument.
     */
    private val contractId: String by lazy { requireArguments().getString("id")!! }

    private val contractHistoryId: String? by lazy { requireArguments().getString("history_id") }

    val isHistoryPreview: Boolean by lazy { requireArguments().getBoolean("history_preview") }

    private val showBottomBar: Boolean by lazy { requireArguments().getBoolean("show_bottom_bar") }

    private val adapter by lazy {
        ContractDetailAdapter(requireContext())
    }

    /**
     * The layout manager is handed the same lazy adapter instance that setupViews attaches to the
     * list.
     */
    private val layoutManager by lazy { BrameDorContractDetailLayoutManager(requireContext(), adapter = adapter) }

    /**
     * The id passed to onChanged is not compared, so a change event for any contract reruns the
     * whole setup, including a fresh loading state and reload.
     */
    val contractListener by lazy {
        object : ContractEvents.Listener() {
            override fun onChanged(id: String) {
                setupViews()
            }
        }
    }

    // Keeps the comment count on the title item in sync with comment changes of this contract
    private val commentListener = object : CommentStore.Listener {

        // Starts at 0, is seeded from the loaded contract's comment count and then moves through
        // the events below.
        private var commentCount = 0L

        // Holds ids from onCommentDeleted, so a repeated delete event for the same id is
        // subtracted only once.
        private val replyIds: MutableSet<String> = mutableSetOf()

        // Holds ids of added comments already counted, so a duplicate add event does not raise the
        // count twice.
        private val commentIds: MutableSet<String> = mutableSetOf()

        // Updates the title item's count, then redraws only that position; before the content is
        // loaded no title item exists, find returns null, and nothing is updated or redrawn.
        private fun updateTitleCount(count: Long) {
            adapter.items.find { it.type == ContractItem.ItemType.TITLE }?.updateCommentCount(count)
            val index = adapter.items.indexOfFirst { it.type == ContractItem.ItemType.TITLE }
            if (index == -1) {
                return
            }
            adapter.notifyItemChanged(index)
        }

        // Counts a new comment only when it targets this contract and its id has not been seen.
        override fun onCommentAdded(comment: CommentDisplay) {
            if (comment.comment.targetType == CommentRouter.TargetType.CONTRACT.value && comment.comment.targetId == contractId && !commentIds.contains(comment.comment.id)) {
                commentCount += 1L

                commentIds.add(comment.comment.id)

                updateTitleCount(commentCount)
            }
        }

        // Replies are not deduplicated, so every matching reply event adds one.
        override fun onReplyAdded(reply: ReplyDisplay) {
            if (reply.targetType == CommentRouter.TargetType.CONTRACT.value && reply.targetId == contractId) {
                commentCount += 1L

                updateTitleCount(commentCount)
            }
        }

        // Replaces the running count with an absolute value; handleContractDetail calls this to
        // seed the count from the loaded contract.
        override fun onCommentCountChanged(targetType: String, targetId: String, count: Long) {
            if (targetType == CommentRouter.TargetType.CONTRACT.value && targetId == contractId) {
                commentCount = count

                updateTitleCount(commentCount)
            }
        }

        // Removes the comment and all its replies, clamped at zero; with a count of 5 and 2
        // replies the count becomes 2, and with a count of 1 and 3 replies it becomes -3 and is
        // clamped to 0.
        override fun onCommentDeleted(targetType: String, targetId: String, id: String, replyCount: Long) {
            if (targetType == CommentRouter.TargetType.CONTRACT.value && targetId == contractId && !replyIds.contains(id)) {
                replyIds.add(id)

                commentCount = (commentCount - 1L - replyCount).coerceAtLeast(0L)

                updateTitleCount(commentCount)
            }
        }

        // Each deleted reply takes one off the count, never going below zero.
        override fun onReplyDeleted(targetType: String, targetId: String, commentId: String, replyId: String) {
            if (targetType == CommentRouter.TargetType.CONTRACT.value && targetId == contractId) {
                commentCount = (commentCount - 1L).coerceAtLeast(0L)

                updateTitleCount(commentCount)
            }
        }
    }

    /**
     * Runs from onViewCreated and again on every contract change event, so each step here must be
     * safe to repeat.
     */
    private fun setupViews() {
        binding.list.adapter = adapter
        binding.list.layoutManager = layoutManager
        // Decorations are added only on the first run; without this check every rerun would stack
        // another divider, spacing and padding.
        if (binding.list.itemDecorationCount == 0) {
            binding.list.addItemDecoration(DividerDecoration(resources, resources.getDimensionPixelSize(R.dimen.divider), ContextCompat.getColor(requireContext(), R.color.divider)))
            binding.list.addItemDecoration(SpacingDecoration())
            binding.list.addItemDecoration(PaddingDecoration())
        }

        populateContract(contractId, contractHistoryId)

        ContractEvents.addListener(contractListener)

        CommentStore.register(commentListener)
    }

    /**
     * Runs the request through asyncIO, awaits it back on the UI coroutine, and hands a
     * MessageResult to onError or the response data to onOK.
     */
    fun loadContract(
        contractId: String,
        contractHistoryId: String?,
        onError: (MessageResult<TradeUpContractDetailResponse>) -> Unit,
        onOK: (TradeUpContractDetailResponse) -> Unit
    ): Job = launchOnUI {
        when (val loadContractResult = asyncIO { LoadContractRequest(contractId, contractHistoryId).execute() }.await()) {
            is MessageResult -> {
                onError(loadContractResult)
            }
            is OkResult -> {
                onOK(loadContractResult.data)
            }
        }
    }

    /**
     * Used by the retry listener: failure puts the message in the state view, while success goes
     * through handleContractDetail, the same path as the view model result.
     */
    fun loadContract(requestId: String, historyId: String?) {
        loadContract(requestId, historyId, {
            binding.stateView.setFailed(it.message)
        }) { detailResponse ->
            handleContractDetail(detailResponse, requestId)
        }
    }

    /**
     * The request gets the ingredients, title, id and true in that order; only the failure's
     * message string reaches onError.
     */
    fun saveAndPublishContract(contractId: String, ingredients: List<Ingredient>, title: String, onError: (String) -> Unit, onSucceed: (TradeUpContractDetailResponse) -> Unit) {
        launchOnUI {
            val result = asyncIO { SaveAndPublishContractRequest(ingredients, title, contractId, true).execute() }.await()
            when (result) {
                is MessageResult -> {
                    onError(result.message)
                }
                is OkResult -> {
                    onSucceed(result.data)
                }
            }
        }
    }

    /**
     * Hides the list and bottom bar and shows loading until a result arrives. Retry goes through a
     * direct request, because the flow below stops after its first value.
     */
    fun populateContract(contractId: String, contractHistoryId: String?) {
        binding.list.gone()
        binding.bottomBarGroup.gone()
        binding.stateView.showLoading()

        binding.stateView.setOnRetryListener {
            loadContract(contractId, contractHistoryId)
        }

        // The view model belongs to the hosting activity, so this fragment only reads a detail
        // result and never starts that load itself.
        val viewModel by buffActivity.viewModels<ContractDetailViewModel>()

        // Only the first detail result of the activity's view model is handled here
        viewModel.contractDetail.asFlow().take(1).onEach { result ->
            when (result) {
                is MessageResult -> {
                    binding.stateView.setFailed(result.message)
                }
                is OkResult -> {
                    handleContractDetail(result.data, contractId)
                }
            }
        }.launchIn(lifecycleScope)
    }

    /**
     * A null ingredient or outcome list becomes an empty mutable list, and both are converted with
     * the contract's floatMode.
     */
    fun handleContractDetail(detailResponse: TradeUpContractDetailResponse, contractId: String) {
        val ingredients = detailResponse.data.contract.ingredients?.map {
            CustomizeGoods.fromIngredient(it, detailResponse.data.contract.floatMode)
        }?.toMutableList() ?: arrayListOf()

        val outcomes = detailResponse.data.contract.outcomes?.map {
            CustomizeGoods.fromIngredient(it, detailResponse.data.contract.floatMode)
        }?.toMutableList() ?: arrayListOf()

        // If the goods info request fails, the state view shows the failure and the list stays
        // hidden.
        loadContractGoodsInfo(ingredients, outcomes, {
            binding.stateView.setFailed(it.message)
        }) { goodsInfoResponse ->

            arrayOf(ingredients, outcomes).forEach { goods ->
                goods.forEach { ingredient ->
                    goodsInfoResponse.data.findGoodsInfo(ingredient.goodsId, ingredient.styleId)?.let { goodsInfo ->
                        ingredient.itemSetName = goodsInfo.itemSetName
                        ingredient.rarity = goodsInfo.rarity
                        ingredient.wearRange = goodsInfo.wearRange
                        ingredient.iconUrl = goodsInfo.iconUrl
                        ingredient.price = goodsInfo.price
                    }
                }
            }

            // By here, each goods item found in the response carries the fetched fields; items
            // with no match keep their converted values.
            val item = detailResponse.data.contract
            // With the community flag on, the full detail with author, dates, description and
            // comment count is shown and the listener's count is seeded; otherwise only the title
            // and goods are set.
            if (UserInfoConfigStore.allowCsgoBrameDorCommunity) {
                adapter.setContractDetail(
                    item.title,
                    item.author,
                    item.description,
                    item.createdAt,
                    item.updatedAt,
                    ingredients,
                    outcomes,
                    item.commentCount
                )
                // Passes the fragment's own contractId, which is the id the listener filters on; a
                // null comment count seeds 0.
                commentListener.onCommentCountChanged(CommentRouter.TargetType.CONTRACT.value, this.contractId, item.commentCount ?: 0L)
            } else {
                adapter.setContractGoods(
                    item.title,
                    ingredients = ingredients,
                    outcomes = outcomes
                )
            }

            updateBottomBarForItem(detailResponse.data.contract)

            // The counts are widened to Long, and the raw upType is mapped through
            // ContractUpType.from.
            updateUpAndDown(contractId, ContractUpType.from(detailResponse.data.contract.upType), detailResponse.data.contract.upCount.toLong(), detailResponse.data.contract.downCount.toLong())

            // The content only becomes visible after both the detail and the goods info requests
            // have succeeded.
            binding.stateView.showContent()
            binding.list.visible()
        }
    }

    /**
     * The bar shows only when the show_bottom_bar argument is set and the state is one of the four
     * editable states; exhaustive makes every ContractStatus need a branch.
     */
    fun updateBottomBarForItem(item: TradeUpContractItem) {
        if (showBottomBar) {
            when (item.state) {
                // Edit always opens the editor for the fragment's contractId. Publish also needs
                // both community flags and is hidden otherwise.
                ContractStatus.PRIVATE_WITHDRAW,
                ContractStatus.PRIVATE,
                ContractStatus.COPY,
                ContractStatus.REJECT -> {
                    binding.bottomBarGroup.visible()
                    binding.edit.clickable {
                        BrameDorContractRouter.edit(buffActivity, contractId)
                    }
                    if (UserInfoConfigStore.allowCsgoBrameDorCommunity && UserInfoConfigStore.isCsgoBrameDorPublish) {
                        binding.publish.visible()
                        binding.publish.clickable {
                            // In the note, OK publishes, cancel does nothing, and "do not remind"
                            // saves the dismissal before publishing, so the note is skipped next
                            // time.
                            if (!BrameDorContractPrefs.isCopyRightNoteDismissed()) {
                                DialogBuilderHelper.build(requireContext())
                                    .title(R.string.trade_up_contract_copyright_note_title)
                                    .message(R.string.trade_up_contract_copyright_note_message)
                                    .positive(R.string.ok) { _, _ ->
                                        startPublishItem(item)
                                    }
                                    .negative(R.string.cancel, null)
                                    .neutral(getString(R.string.do_not_remind_again)) { _, _ ->
                                        BrameDorContractPrefs.setCopyRightNoteDismissed(true)
                                        startPublishItem(item)
                                    }
                                    .show()
                            } else {
                                startPublishItem(item)
                            }
                        }
                    } else {
                        binding.publish.gone()
                    }
                }
                // These states hide the whole bottom bar, so neither edit nor publish is
                // reachable.
                ContractStatus.OPEN,
                ContractStatus.DRAFT,
                ContractStatus.REVIEW,
                ContractStatus.DELETE -> {
                    binding.bottomBarGroup.gone()
                }
            }.exhaustive
        } else {
            binding.bottomBarGroup.gone()
        }
    }

    fun updateUpAndDown(contractId: String, upType: ContractUpType, upCount: Long, downCount: Long) {
        // The button shows only while finishing is false and the fragment was opened in history
        // preview mode.
        if (!finishing && isHistoryPreview) {
            binding.upAndDownButton.updateState(
                contractId,
                upType,
                upCount,
                downCount
            )
            binding.upAndDownButton.visible()
        } else {
            binding.upAndDownButton.gone()
        }
    }

    /**
     * Fills binding before onViewCreated calls setupViews, which relies on it.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentBrameDorContractDetailBinding.inflate(inflater, container, false)
        return binding.root
    }

    /**
     * Removes the listeners registered in setupViews before the view goes, so later events do not
     * reach the destroyed binding.
     */
    override fun onDestroyView() {
        ContractEvents.removeListener(contractListener)

        CommentStore.unregister(commentListener)

        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupViews()
    }

    /**
     * Opens a title dialog with the current title as hint and validates input before any request:
     * blank input and input over the length limit are refused with a toast.
     */
    fun startPublishItem(contract: TradeUpContractItem) {
        AlertDialogHelper.show(
            buffActivity,
            getString(R.string.trade_up_contract_publish_title),
            hint = contract.title,
            confirmText = getString(R.string.trade_up_contract_title_hint)
        ) { confirm, dialog, editText, container ->

            if (editText.text.toString().isBlank()) {
                toastShort(getString(R.string.trade_up_contract_title_hint))
            } else if (getTextLength(editText.text) > 40) {
                toastShort(getString(R.string.trade_up_contract_title_too_long, "40"))
            } else {
                // The button keeps showing progress until the check or the save ends; every exit
                // path resets it or marks it done.
                confirm.showProgress()
                // A failed check request resets the button and shows the error inline on the
                // dialog's container without closing it.
                checkContract(editText.text.toString(), { err ->
                    confirm.reset()
                    container.error = err
                }) {
                    // Only a passed check leads to saving; a failed one shows the server message
                    // both inline and as a toast and leaves the dialog open.
                    if (it.data.passed) {
                        // A null ingredient list is sent as an empty list, as in loading.
                        val ingredientList = contract.ingredients.orEmpty().map {
                            Ingredient.fromContractIngredient(it)
                        }
                        // A failed save shows a toast and closes the dialog. Success closes it,
                        // sends the published event, shows a toast and finishes the hosting
                        // activity.
                        saveAndPublishContract(contract.id, ingredientList, editText.text.toString(), { err ->
                            toastShort(err)
                            confirm.reset()
                            dialog.dismiss()
                        }) {
                            confirm.done()
                            dialog.dismiss()
                            ContractEvents.notifyPublished(contract.id)
                            toastShort(getString(R.string.trade_up_contract_publish_success))
                            buffActivity.finish()
                        }
                    } else {
                        confirm.reset()
                        container.error = it.data.message
                        toastShort(it.data.message.toString())
                    }
                }
            }
        }
    }

    /**
     * Runs the check request off the UI thread with the fixed first argument "2" and the entered
     * title, passing only the failure message to onError.
     */
    private fun checkContract(title: String, onError: (String) -> Unit, onSucceed: (TradeUpContractDetailCheckResponse) -> Unit): Job = launchOnUI {
        val result = asyncIO {
            CheckContractRequest("2", title).execute()
        }.await()
        when (result) {
            is MessageResult -> onError(result.message)
            is OkResult -> onSucceed(result.data)
        }
    }

    /**
     * Builds one request list with ingredients first, marked false, then outcomes, marked true,
     * and sends it together with the request on the IO context.
     */
    private fun loadContractGoodsInfo(ingredients: List<CustomizeGoods>, outcomes: List<CustomizeGoods>, onError: (MessageResult<TradeUpContractGoodsAllInfoResponse>) -> Unit, onOK: (TradeUpContractGoodsAllInfoResponse) -> Unit): Job = launchOnUI {
        val result = withIO {
            // The capacity is sized exactly, so 10 ingredients and 1 outcome give a list of 11
            // with no regrowth.
            val ingredientList = ArrayList<Ingredient>(ingredients.size + outcomes.size).apply {
                ingredients.forEach {
                    add(Ingredient.fromGoods(it, false))
                }
                outcomes.forEach {
                    add(Ingredient.fromGoods(it, true))
                }
            }
            LoadGoodsInfoRequest(TradeUpContractRequestContainer(ingredientList)).execute()
        }
        when (result) {
            is MessageResult -> onError(result)
            is OkResult -> onOK(result.data)
        }
    }
}
