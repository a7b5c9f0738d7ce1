/*
 * Drives the screen that edits one trade-up contract: either a saved one whose id came in the
 * intent, or the draft already held in BrameDorContractState. A saved contract loads in two steps,
 * contract detail and then full goods info, and the result is written into BrameDorContractState;
 * ContractDetailAdapter is then filled from that shared state, and most later redraws read from it
 * too, not from responses. Changes arrive through ContractItemListener (taps in the list) and
 * ContractListener (events from BrameDorContractEvents, registered in onCreate and removed in
 * onDestroy). updateBottomBar picks the save, publish, fetch-recipe or save-as-draft action from
 * the ingredient count, the outcomes and the contract status.
 */
package com.netease.buff.tradeUpContract.ui.detail

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import androidx.appcompat.app.AlertDialog
import buttons.LoadingButton as LoadingButtons
import com.netease.buff.core.BuffActivity
import com.netease.buff.core.network.MessageResult
import com.netease.buff.tradeUpContract.model.CustomizeGoods
import com.netease.buff.tradeUpContract.network.response.TradeUpContractDetailCheckResponse
import com.netease.buff.tradeUpContract.network.response.TradeUpContractDetailResponse
import com.netease.buff.tradeUpContract.network.response.TradeUpContractGoodsAllInfoResponse
import com.netease.buff.tradeUpContract.network.response.TradeUpContractRecipeResponse
import com.netease.ps.sly.candy.view.ProgressButton
import com.netease.ps.sparrow.activity.ActivityLaunchable
import ui.dialog.DialogBuilderHelper
import kotlinx.coroutines.Job
import textutil.counts
import decoration.DividerDecoration
import decoration.SpacingDecoration
import androidx.core.content.ContextCompat
import com.netease.buff.databinding.BrameDorContractDetailEditBinding
import bramedor.contract.BrameDorContractNotifier as BrameDorContractEvents
import bramedor.contract.BrameDorContractStrategy
import com.netease.buff.tradeUpContract.model.TradeUpContractFloatMode as FloatMode
import bramedor.contract.BrameDorContractPrefs
import bramedor.contract.BrameDorContractState
import com.netease.buff.R
import tradeupwidget.ContractMoreAction
import com.netease.buff.tradeUpContract.model.ContractStatus
import tradeupwidget.ContractDialogs
import tradeupwidget.ContractMoreMenu
import tradeupwidget.PaddingDecoration
import util.CoroutineLauncher
import util.ViewUtils
import app.userinfo.config.UserInfoConfigStore

class BrameDorContractDetailEditActivity : BuffActivity() {
    companion object {
        private const val INTENT_CONTRACT_ID = "id"

        /**
         * The id extra is only added when id is non-null, so a null id makes intentContractId null
         * and sends init down the draft path. FLAG_ACTIVITY_CLEAR_TOP makes Android reuse an
         * instance of this screen already in the task and clear the activities above it, rather
         * than stacking a second editor.
         */
        fun createIntent(context: Context, id: String?): Intent {
            return Intent(context, BrameDorContractDetailEditActivity::class.java).apply {
                if (id != null) {
                    putExtra(INTENT_CONTRACT_ID, id)
                }
                flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            }
        }

        /**
         * Builds the intent with createIntent and hands it to the launchable; requestCode is
         * passed through unchanged, so a null requestCode is left to startLaunchableActivity to
         * handle.
         */
        fun start(launchable: ActivityLaunchable, id: String? = null, requestCode: Int? = null) {
            launchable.startLaunchableActivity(createIntent(launchable.launchableContext, id), requestCode)
        }
    }

    /**
     * Inflated in onCreate before init runs; every view access in this class goes through it, so
     * nothing may touch it before onCreate.
     */
    lateinit var binding: BrameDorContractDetailEditBinding

    /** This screen, as the request handlers of the editor take it. */
    override val activity: BrameDorContractDetailEditActivity
        get() = this

    /**
     * Read lazily from the intent, once; null means no contract id was passed in.
     */
    val intentContractId: String? by lazy { intent.getStringExtra(INTENT_CONTRACT_ID) }
    /**
     * The id in effect for this screen, set in init from the intent or from BrameDorContractState.
     * setupMoreMenu and deleteDraft read it, so init must set it before either runs.
     */
    var contractId: String? = null
    /**
     * Lazy so that onCreate and onDestroy both use the same instance; removeListener only works if
     * it gets the object that addListener got.
     */
    val contractListener: ContractListener by lazy { ContractListener() }

    /**
     * Built on first use in init. Its callbacks go to ContractItemListener, which calls back into
     * this activity.
     */
    val adapter: ContractDetailAdapter by lazy {
        ContractDetailAdapter(activity, ContractItemListener(), true)
    }

    /**
     * Takes the same adapter instance that init attaches to the list.
     */
    val layoutManager: BrameDorContractDetailLayoutManager by lazy {
        BrameDorContractDetailLayoutManager(activity, adapter = adapter)
    }

    private fun init() {
        binding.list.adapter = adapter
        binding.list.layoutManager = layoutManager
        binding.list.addItemDecoration(DividerDecoration(resources, resources.getDimensionPixelSize(R.dimen.divider), ContextCompat.getColor(activity, R.color.divider)))
        binding.list.addItemDecoration(SpacingDecoration())
        binding.list.addItemDecoration(PaddingDecoration())

        // contractId is set before loadExistingContract because setupMoreMenu, called later from
        // the detail callback, decides whether to offer DELETE by whether contractId is non-null.
        if (intentContractId != null) {
            contractId = intentContractId
            loadExistingContract(intentContractId!!)
        } else {
            // nothing to edit without an active contract
            if (!BrameDorContractState.isContractActive) {
                activity.finish()
                return
            }
            contractId = BrameDorContractState.contractId
            // Called before loading, with DRAFT, so the menu exists even if the fetch fails;
            // DELETE is offered only when BrameDorContractState.contractId was non-null.
            setupMoreMenu(ContractStatus.DRAFT)
            loadDraftContract()
        }
    }

    override fun onReResume() {
        super.onReResume()

        // The adapter compares its own ingredients with the shared ones, so the draft is reloaded,
        // with its network round trip, only when another screen changed the ingredients while this
        // one was in the background.
        val ingredients = BrameDorContractState.ingredients.toMutableList()

        if (adapter.hasIngredientChanges(ingredients)) {
            loadDraftContract()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Binding must exist before setContentView and before init, which attaches the adapter and
        // decorations to binding.list.
        binding = BrameDorContractDetailEditBinding.inflate(LayoutInflater.from(activity))
        setContentView(binding.root)
        // Registered before init so that events sent while the contract loads are not missed.
        BrameDorContractEvents.addListener(contractListener)
        init()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removes the listener from the shared notifier so that no further events reach this
        // destroyed screen or its adapter.
        BrameDorContractEvents.removeListener(contractListener)
    }

    // Fetch
    fun loadDraftContract() {
        // The retry handler below uses these same list references, read when this method ran, not
        // whatever BrameDorContractState holds at retry time.
        val ingredients = BrameDorContractState.ingredients
        val outcomes = BrameDorContractState.outcomes

        binding.stateLayout.showLoading()

        binding.stateLayout.setOnRetryListener {
            updateContractView(ingredients, outcomes)
        }

        // With both lists empty, updateContractView hides the loading view again straight away,
        // with no request.
        updateContractView(ingredients, outcomes)
    }

    fun loadContractDetail(id: String) {
        // A failure in either request below puts the state layout into its failed view; its retry
        // listener, set in loadExistingContract, runs this method again from the start.
        fetchDetail(id, { messageResult ->
            binding.stateLayout.setFailed(messageResult.message)
        }, { response ->
            setupMoreMenu(response.data.contract.state)
            // Contract items become CustomizeGoods using the contract's float mode; a null list
            // becomes an empty list, so the goods request always gets two lists.
            val ingredients =
                response.data.contract.ingredients?.map {
                    CustomizeGoods.fromIngredient(it, response.data.contract.floatMode)
                }?.toMutableList() ?: mutableListOf()
            val outcomes =
                response.data.contract.outcomes?.map {
                    CustomizeGoods.fromIngredient(it, response.data.contract.floatMode)
                }?.toMutableList() ?: mutableListOf()
            fetchAllGoods(ingredients, outcomes, { messageResult ->
                binding.stateLayout.setFailed(messageResult.message)
            }, { responseData ->

                val ingredientInfos = responseData.data.ingredients
                val outcomeInfos = responseData.data.outcomes
                val title = response.data.contract.title
                // Keeps only the goods whose id appears in the contract's ingredients, in the
                // order of the goods response, and copies float, cost and tax flag from the
                // contract item. first cannot fail here because the filter already proved the id
                // is present. If two contract items share an id, both copies take the values of
                // the first one.
                val selectedIngredients = ingredientInfos.filter { goods -> goods.id in ingredients.map { it.id } }.map { goods ->
                    goods.copy(
                        realAssetId = goods.assetId,
                        float = ingredients.first { it.id == goods.id }.float,
                        realFloat = ingredients.first { it.id == goods.id }.float,
                        dbCost = ingredients.first { it.id == goods.id }.dbCost,
                        isBeforeTax = ingredients.first { it.id == goods.id }.isBeforeTax
                    )
                }

                // The same merge as for ingredients, but it also carries the submit flag from the
                // contract outcome.
                val selectedOutcomes = outcomeInfos.filter { goods -> goods.id in outcomes.map { it.id } }.map { goods ->
                    goods.copy(
                        realAssetId = goods.assetId,
                        float = outcomes.first { it.id == goods.id }.float,
                        realFloat = outcomes.first { it.id == goods.id }.float,
                        dbCost = outcomes.first { it.id == goods.id }.dbCost,
                        isBeforeTax = outcomes.first { it.id == goods.id }.isBeforeTax,
                        submit = outcomes.first { it.id == goods.id }.submit
                    )
                }
                // A null title is saved as the default string, with isUntitled kept true so the
                // shared state can tell a real title from the fallback.
                val isUntitled = title == null
                // The shared state has to be started before the adapter update below, because that
                // update reads title, costs, income, coverage and return rate back out of
                // BrameDorContractState.
                BrameDorContractState.startContract(
                    selectedIngredients.toMutableList(),
                    selectedOutcomes.toMutableList(),
                    id,
                    title ?: getString(R.string.default_contract_title),
                    isUntitled
                )
                // Applies the server status after startContract, so the contract's real status is
                // the last one written to the shared state.
                BrameDorContractState.updateState(response.data.contract.state)
                binding.stateLayout.hideLoading()
                adapter.updateContract(
                    BrameDorContractState.contractTitle,
                    BrameDorContractState.averageCost,
                    BrameDorContractState.averageIncome,
                    BrameDorContractState.coverageText,
                    BrameDorContractState.returnRate,
                    BrameDorContractState.ingredients.toList(),
                    BrameDorContractState.outcomes.toList()
                )

                // The list was hidden by loadExistingContract and is shown only once the adapter
                // has data.
                ViewUtils.show(binding.list)
            })
        })
    }

    // API Requests
    fun saveContract(
        goodsList: List<CustomizeGoods>,
        title: String,
        publish: Boolean,
        onError: (String?) -> Unit,
        onSucceed: (TradeUpContractDetailResponse) -> Unit
    ) {
        // The request is launched through CoroutineLauncher bound to this activity; publish
        // chooses between publishing and plain saving, and exactly one of onError or onSucceed is
        // expected back.
        CoroutineLauncher.launch(
            this,
            block = saveContractRequest(onError, onSucceed, goodsList, this, title, publish)
        )
    }

    fun loadExistingContract(contractId: String) {
        // The list and the bottom bar stay hidden until loadContractDetail succeeds, so a
        // half-loaded contract cannot be edited or saved.
        ViewUtils.hide(binding.list)
        ViewUtils.hide(binding.bottomBarGroup)

        binding.stateLayout.showLoading()

        // Retry restarts the full two-step load for the same id.
        binding.stateLayout.setOnRetryListener {
            loadContractDetail(contractId)
        }

        loadContractDetail(contractId)
    }

    fun updateContractView(ingredients: List<CustomizeGoods>, outcomes: List<CustomizeGoods>) {
        // With both lists empty there is nothing to look up, so the adapter gets only the title
        // and the empty lists; the other updateContract arguments keep their defaults.
        when (ingredients.isEmpty() && outcomes.isEmpty()) {
            true -> {
                adapter.updateContract(
                    BrameDorContractState.contractTitle,
                    ingredients = ingredients.toMutableList(),
                    outcomes = outcomes.toMutableList()
                )
                binding.stateLayout.hideLoading()
                ViewUtils.show(binding.list)
            }
            else -> {
                binding.stateLayout.showLoading()
                // Any non-empty list, even one outcome with no ingredients, takes this path and
                // makes a goods-info request first.
                fetchAllGoods(
                    ingredients,
                    outcomes,
                    { messageResult ->
                        binding.stateLayout.setFailed(messageResult.message)
                    },
                    { responseData ->
                        binding.stateLayout.hideLoading()

                        // The adapter is filled from BrameDorContractState. The fetched response is
                        // not read in this handler.
                        adapter.updateContract(
                            BrameDorContractState.contractTitle,
                            BrameDorContractState.averageCost,
                            BrameDorContractState.averageIncome,
                            BrameDorContractState.coverageText,
                            BrameDorContractState.returnRate,
                            BrameDorContractState.ingredients.toList(),
                            BrameDorContractState.outcomes.toList()
                        )

                        ViewUtils.show(binding.list)
                    })
            }
        }
    }

    // Service calls
    fun checkContract(
        title: String,
        onError: (String?) -> Unit,
        onSucceed: (TradeUpContractDetailCheckResponse) -> Unit
    ): Job {
        // Returns the launched Job so a caller can cancel the title check.
        return CoroutineLauncher.launch(
            this, block = checkContractRequest(onError, onSucceed, title)
        )
    }

    fun loadContract(contractId: String?, onError: (String?) -> Unit, onOK: () -> Unit) {
        // With no id there is nothing to fetch: the persisted draft is cleared and onOK runs at
        // once, without a request.
        if (contractId == null) {
            BrameDorContractState.persistDraft(null)
            onOK()
        } else {
            CoroutineLauncher.launch(
                this, block = loadContractRequest(onError, onOK, contractId)
            )
        }
    }

    fun updateBottomBar() {
        // Placeholders are left out of the count. Example: 8 real goods and 2 placeholders give
        // size 8, so hasAllIngredients is false and the draft branch below is used.
        val ingredients = BrameDorContractState.ingredients.filter { !it.isPlaceholder }
        val hasAllIngredients = ingredients.size == 10
        val hasOutcome = BrameDorContractState.outcomes.isNotEmpty()
        val state = BrameDorContractState.state

        if (hasAllIngredients && hasOutcome) {
            ViewUtils.show(binding.bottomBarGroup)
            // Publishing is offered only when both user-config flags are true; otherwise only the
            // save button is shown.
            val showSell = UserInfoConfigStore.allowCsgoBrameDorCommunity && UserInfoConfigStore.isCsgoBrameDorPublish

            if (showSell) {
                // Stays true unless the contract is OPEN, and it reaches showPublishDialog as its
                // isDraft argument.
                var isSellInvisible = true
                when (state) {
                    ContractStatus.OPEN -> {
                        ViewUtils.hide(binding.save)
                        isSellInvisible = false
                    }
                    else -> {
                        ViewUtils.show(binding.save)
                        binding.save.text = getText(R.string.save_contract)
                        ViewUtils.onClick(binding.save) {
                            showSaveDialog(BrameDorContractState.ingredients.filter { !it.isPlaceholder }.toMutableList(), "2")
                        }
                    }
                }

                ViewUtils.show(binding.publish)
                binding.publish.text = getString(R.string.publish_contract)
                // Copied into a val so the click lambda captures a fixed value rather than the
                // var.
                val finalIsSellInvisible = isSellInvisible
                ViewUtils.onClick(binding.publish) {
                    // Until the notice is accepted it is shown before every publish. The positive
                    // button stores the dismissal and publishes, the neutral button publishes
                    // without storing it, and the negative button only closes the dialog.
                    if (!BrameDorContractPrefs.isCopyRightNoteDismissed) {
                        DialogBuilderHelper.builder(activity)
                            .setTitle(R.string.publish_notice_title)
                            .setMessage(R.string.publish_notice_message)
                            .setPositiveButton(R.string.contract_confirm) { _, _ ->
                                BrameDorContractPrefs.isCopyRightNoteDismissed = true
                                showPublishDialog(
                                    BrameDorContractState.ingredients.filter { !it.isPlaceholder }.toMutableList(),
                                    finalIsSellInvisible
                                )
                            }.setNegativeButton(R.string.cancel, null)
                            .setNeutralButton(getString(R.string.publish_notice_skip)) { _, _ ->
                                showPublishDialog(
                                    BrameDorContractState.ingredients.filter { !it.isPlaceholder }.toMutableList(),
                                    finalIsSellInvisible
                                )
                            }.show()
                    } else {
                        showPublishDialog(
                            BrameDorContractState.ingredients.filter { !it.isPlaceholder }.toMutableList(),
                            finalIsSellInvisible
                        )
                    }
                }
            } else {
                ViewUtils.show(binding.save)
                binding.save.text = getText(R.string.save_contract)
                ViewUtils.onClick(binding.save) {
                    showSaveDialog(BrameDorContractState.ingredients.filter { !it.isPlaceholder }.toMutableList(), "2")
                }
                ViewUtils.hide(binding.publish)
            }
        } else if (hasAllIngredients && !hasOutcome) {
            ViewUtils.show(binding.bottomBarGroup)
            ViewUtils.hide(binding.save)

            ViewUtils.show(binding.publish)
            binding.publish.text = getText(R.string.fetch_recipe)
            ViewUtils.onClick(binding.publish) {
                // Guards against placeholders that are still in the list next to the ten real
                // ingredients; only then is the recipe requested for the real ones.
                if (BrameDorContractState.ingredients.any { it.isPlaceholder }) {
                    toastShort(getString(R.string.ingredients_incomplete))
                } else {
                    applyGoodsList(BrameDorContractState.ingredients.filter { !it.isPlaceholder }.toMutableList())
                }
            }
        } else if (!hasAllIngredients) {
            // With no ingredients, or with an OPEN contract short of ten, there is no action to
            // offer, so the bar is hidden.
            if (BrameDorContractState.ingredients.isEmpty()) {
                ViewUtils.hide(binding.bottomBarGroup)
            } else if (BrameDorContractState.state == ContractStatus.OPEN) {
                ViewUtils.hide(binding.bottomBarGroup)
            } else {
                ViewUtils.show(binding.bottomBarGroup)
                ViewUtils.hide(binding.save)
                ViewUtils.show(binding.publish)
                // Clears any progress left on this button, for instance from applyGoodsList,
                // before it is relabelled for saving a draft.
                binding.publish.resetProgress()
                binding.publish.text = getText(R.string.save_as_draft)
                ViewUtils.onClick(binding.publish) {
                    if (BrameDorContractState.ingredients.any { it.isPlaceholder }) {
                        toastShort(getString(R.string.ingredients_incomplete))
                    } else {
                        // State "1" makes showSaveDialog use the save_as_draft title; the
                        // full-contract branches above pass "2".
                        showSaveDialog(BrameDorContractState.ingredients.filter { !it.isPlaceholder }.toMutableList(), "1")
                    }
                }
            }
        }
    }

    fun applyGoodsList(goodsList: List<CustomizeGoods>) {
        // The progress shown here is reset on the error path below; the success path passes
        // control to recipeSuccessHandler.
        binding.publish.startProgress()
        requestRecipe(goodsList, { messageResult ->
            LoadingButtons.reset(binding.publish)
            toastShort(messageResult.message)
        }, { recipeResponse ->
            val recipe =
                recipeResponse.data.ingredients.map {
                    // The recipe's items become CustomizeGoods using the current float mode of the
                    // shared state.
                    CustomizeGoods.fromIngredient(it, BrameDorContractState.floatMode)
                }.toMutableList()
            // Fetch goods info
            fetchAllGoods(emptyList(), recipe, recipeErrorHandler(activity), recipeSuccessHandler(activity, recipe))
        })
    }

    /**
     * Whether the title is checked first depends on isDraft. When isDraft is false (an OPEN
     * contract) and the title is unchanged, the contract is saved straight away with publish set
     * to true; any other case calls checkContract first and leaves the rest to the save handlers.
     */
    fun showPublishDialog(goodsList: List<CustomizeGoods>, isDraft: Boolean) {
        if (goodsList.isEmpty()) {
            toastShort(getString(R.string.goods_list_empty))
        } else {
            ContractDialogs.showTitleInputDialog(
                activity = activity,
                title = getString(R.string.publish_dialog_title)!!,
                content = BrameDorContractState.contractTitle,
                hint = getString(R.string.contract_title_hint)
            ) { confirm, dialog, desc, descContainer ->
                if (desc.text.toString().isBlank()) {
                    // show error
                    toastShort(getString(R.string.contract_title_hint))
                } else if (desc.text.counts() > 40) {
                    // show error
                    toastShort(getString(R.string.contract_title_too_long, "40"))
                } else {
                    // The dialog's confirm button shows progress; the replace and save handlers
                    // below are given the button and the dialog.
                    confirm.startProgress()

                    if (!isDraft && desc.text.toString() == BrameDorContractState.contractTitle) {
                        saveContract(
                            goodsList,
                            desc.text.toString(),
                            true,
                            replaceErrorHandler(activity, confirm, dialog),
                            replaceSuccessHandler(confirm, dialog, activity)
                        )
                    } else {
                        checkContract(desc.text.toString(),
                            saveErrorHandler(confirm, descContainer),
                            saveSuccessHandler(activity, goodsList, desc, confirm, descContainer, dialog)
                        )
                    }
                }
            }
        }
    }

    fun showSaveDialog(goodsList: List<CustomizeGoods>, state: String) {
        if (goodsList.isEmpty()) {
            toastShort(getString(R.string.goods_list_empty))
        } else {
            ContractDialogs.showNoteInputDialog(
                activity = activity,
                title = getString(if (state == "1") R.string.save_as_draft else R.string.save_contract)!!,
                note = getString(R.string.contract_confirm),
                content = BrameDorContractState.contractTitle,
                hint = getString(R.string.contract_title_hint)
            ) { confirm, dialog, desc, _ ->
                if (desc.text.toString().isBlank()) {
                    toastShort(getString(R.string.contract_title_hint))
                } else if (desc.text.counts() > 40) {
                    toastShort(getString(R.string.contract_title_too_long, "40"))
                } else {
                    confirm.startProgress()
                    saveContract(
                        goodsList,
                        desc.text.toString(),
                        false,
                        saveDraftErrorHandler(confirm, activity, dialog),
                        saveDraftSuccessHandler(confirm, dialog, activity)
                    )
                }
            }
        }
    }

    fun fetchDetail(
        contractId: String,
        onError: (MessageResult<TradeUpContractDetailResponse>) -> Unit,
        onOK: (TradeUpContractDetailResponse) -> Unit
    ): Job {
        // Launched through CoroutineLauncher bound to this activity; the Job is returned to the
        // caller, and loadContractDetail does not keep it.
        return CoroutineLauncher.launch(
            this,
            block = contractDetailRequest(onError, onOK, contractId)
        )
    }

    fun fetchAllGoods(
        ingredients: List<CustomizeGoods>,
        outcomes: List<CustomizeGoods>,
        onError: (MessageResult<TradeUpContractGoodsAllInfoResponse>) -> Unit,
        onOK: (TradeUpContractGoodsAllInfoResponse) -> Unit
    ): Job {
        // Looks up full goods info for both lists in one request, and reports success or failure
        // through onOK or onError.
        return CoroutineLauncher.launch(
            this,
            block = allGoodsRequest(onError, onOK, ingredients, outcomes)
        )
    }

    fun requestRecipe(
        goodsList: List<CustomizeGoods>,
        onError: (MessageResult<TradeUpContractRecipeResponse>) -> Unit,
        onOK: (TradeUpContractRecipeResponse) -> Unit
    ): Job {
        // Asks for a recipe for the given ingredients; applyGoodsList turns the response's
        // ingredients into outcomes.
        return CoroutineLauncher.launch(
            this, block = recipeRequest(onError, onOK, goodsList)
        )
    }

    // Util Functions
    fun setupMoreMenu(state: ContractStatus) {
        // DELETE is listed only for a DRAFT that has an id; every other case offers HELP alone.
        // The list is built once per call, so a later status change needs another setupMoreMenu
        // call.
        val actions = if (state == ContractStatus.DRAFT && contractId != null) {
            mutableListOf(ContractMoreAction.DELETE, ContractMoreAction.HELP)
        } else {
            mutableListOf(ContractMoreAction.HELP)
        }
        // Replaces any earlier click handler, so the most recent setupMoreMenu call decides the
        // actions.
        ViewUtils.onClick(binding.more) {
            ContractMoreMenu.show(
                activity, binding.more, binding.moreDropdownAnchor, actions, MoreMenuClickListener()
            )
        }
    }

    /**
     * Lets resource ids go through the String overload of toastShort.
     */
    private fun toastShort(resId: Int) = toastShort(getString(resId))

    /** Closes the screen, telling its caller that the contract changed. */
    private fun finishActivityWithResult() {
        setResult(RESULT_OK)
        finish()
    }

    // Inner classes
    private inner class MoreMenuClickListener : ContractMoreMenu.ClickListener {

        override fun click(action: ContractMoreAction) {
            // Actions other than DELETE and HELP are ignored.
            when (action) {
                ContractMoreAction.DELETE -> {
                    deleteDraft()
                }
                ContractMoreAction.HELP -> {
                    ContractIntroDialog(this@BrameDorContractDetailEditActivity, isSimpleMode = false).show()
                }
                else -> {}
            }

        }

        private fun deleteDraft() {
            // The confirm callback's progress button is not used; the dialog is dismissed first,
            // then the persisted draft is cleared and listeners are told the contracts were
            // cleared.
            ContractDialogs.deleteContract(activity) { _: ProgressButton, dialog: AlertDialog ->
                dialog.dismiss()
                BrameDorContractState.persistDraft(null)
                BrameDorContractEvents.clearContracts()
                toastShort(R.string.contract_deleted)
                // With an id the caller gets RESULT_OK to show that the contract changed; without
                // one the screen just closes.
                if (contractId != null) {
                    finishActivityWithResult()
                } else {
                    finish()
                }
            }
        }
    }

    private inner class ContractItemListener : ContractDetailAdapter.Listener {
        override fun onContractChanged() {
            // Every rebuild of the list can move the ingredient count across ten, so the bottom
            // bar is rebuilt.
            updateBottomBar()
        }

        override fun onIngredientsClick(
            sender: View,
            item: CustomizeGoods,
            isDelete: Boolean,
            position: Int
        ) {
            if (isDelete) {
                // The ingredient at the strategy's curratedItemIndex can't be deleted; a toast is
                // shown and the list is left as it was.
                if (position == BrameDorContractState.contractStrategy.curratedItemIndex) {
                    toastShort(getString(R.string.ingredient_not_removable))
                } else {
                    adapter.removeGoodsAt(item.id)
                    // After removal, the UpgradeShrinks strategy refreshes only the header, while
                    // other strategies rebind ten items from adapter position 1, so rows that
                    // shifted up show their new content.
                    adapter.notifyItemRemoved(position)
                    if (BrameDorContractState.strategy == BrameDorContractStrategy.UpgradeShrinks) {
                        adapter.refreshHeader()
                    } else {
                        adapter.notifyItemRangeChanged(1, 10)
                    }
                    updateBottomBar()
                }
            } else if (item.isUnknown) {
                ContractGoodsPickerActivity.start(
                    this@BrameDorContractDetailEditActivity, true, requestCode = 0x0001
                )
            } else if (item.isPlaceholder) {
                // assetId and baseId are cleared before the placeholder goes to the selection
                // screen; the last argument is true only when this slot is the curratedItemIndex.
                val pickerItem = item.copy(assetId = null, baseId = null)
                ContractGoodsSelectionActivity.start(
                    this@BrameDorContractDetailEditActivity,
                    true,
                    pickerItem,
                    0x0001,
                    BrameDorContractState.contractStrategy.curratedItemIndex == position
                )
            } else {
                // Real goods open their detail screen; the true argument matches the ingredient
                // side, as false does in onOutcomesClick.
                ContractGoodsDetailActivity.start(
                    this@BrameDorContractDetailEditActivity, item, true, requestCode = 0x0002
                )
            }
        }

        override fun onOutcomesClick(sender: View, item: CustomizeGoods) {
            if (item.isUnknown) {
                ContractGoodsPickerActivity.start(this@BrameDorContractDetailEditActivity, false, requestCode = 0x0001)
            } else {
                ContractGoodsDetailActivity.start(
                    this@BrameDorContractDetailEditActivity, item, false, requestCode = 0x0002
                )
            }
        }

        override fun onOutcomeCollapseClick(state: Boolean) {
            // The expanded flag lives in the shared state, and the adapter reads it back through
            // updateOutcomesState.
            BrameDorContractState.isOutcomesExpanded = state
            adapter.updateOutcomesState()
            // Rebinds the item second from the end with payload 1; with 14 items that is position
            // 12.
            adapter.notifyItemChanged(adapter.itemCount - 2, 1)
        }
    }

    inner class ContractListener : BrameDorContractEvents.Listener {

        override fun onFloatModeChanged(mode: FloatMode) {
            // A float mode change needs no request: the adapter is rebuilt from values already in
            // the shared state.
            adapter.updateContract(
                BrameDorContractState.contractTitle,
                BrameDorContractState.averageCost,
                BrameDorContractState.averageIncome,
                BrameDorContractState.coverageText,
                BrameDorContractState.returnRate,
                BrameDorContractState.ingredients.toList(),
                BrameDorContractState.outcomes.toList()
            )
        }

        override fun onOutcomesSelected(assetId: String, goods: CustomizeGoods) {
            // The choice is stored in the shared state first; updateContractView is then given
            // only the picked goods as outcomes, so the list is never empty and a goods request
            // always follows.
            BrameDorContractState.setOutcomeOption(assetId, goods.id, false)
            updateContractView(BrameDorContractState.ingredients, listOf(goods))
        }

        override fun onStrategyChanged(strategy: BrameDorContractStrategy, index: Int) {
            // Only the Custom strategy forces the outcomes open, with the same item rebind as
            // onOutcomeCollapseClick; other strategies leave the view unchanged.
            if (strategy == BrameDorContractStrategy.Custom) {
                BrameDorContractState.isOutcomesExpanded = true
                adapter.updateOutcomesState()
                adapter.notifyItemChanged(adapter.itemCount - 2, 1)
            }
        }

        override fun onContractTitleChanged(sender: BrameDorContractDetailEditActivity, title: String) {
            // Reloads the whole view from the shared lists; if both are empty, no request is made.
            updateContractView(BrameDorContractState.ingredients, BrameDorContractState.outcomes)
        }

        override fun onSelectionChanged() {
            // A change in selection can change how many real ingredients there are or whether any
            // outcome exists, and those two facts choose the bottom bar's buttons.
            updateBottomBar()
        }
    }
}
