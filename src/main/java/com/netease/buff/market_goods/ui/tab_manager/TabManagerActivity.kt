/*
 * Shows a goods page's tabs in a three-column grid. Tapping a tab picks it as the one to open, and
 * dragging tabs reorders them, with the new order saved to the server. TabContract sends the
 * arguments as JSON in the "_arg" extra and reads the reply from the "_result" extra that the
 * overridden finish() writes. The tab list is seeded into tabStore, filtered by game into allTabs,
 * and shown through the adapter. On save, tabStore takes its order back from allTabs and sends the
 * resulting ids in a TabOrderRequest.
 */
package com.netease.buff.market_goods.ui.tab_manager

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.activity.OnBackPressedCallback
import androidx.activity.result.contract.ActivityResultContract
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import baseres.CoreStrings
import buttons.LoadingButton
import com.netease.buff.core.BuffActivity
import com.netease.buff.market_goods.model.Tab
import com.squareup.moshi.JsonClass
import com.netease.buff.databinding.TabManagerBinding
import ui.dialog.DialogBuilderHelper
import ui.dialog.FormEncoder
import app.market.itemswitch.ItemTouchCallback
import java.io.Serializable
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import requests.TabOrderRequest
import res.MarketDimens
import res.MarketStrings
import app.market.tabs.TabListAdapter
import app.market.tabs.TabViewHolder
import market.tabs.MarketTabList
import extensions.hide
import views.resolveElevation
import views.setOnFastClickListener
import extensions.show

class TabManagerActivity : BuffActivity() {
  class TabContract : ActivityResultContract<TabManagerActivity.InputArgs, TabManagerActivity.ResultArgs?>() {
    override fun createIntent(context: Context, input: InputArgs): Intent {
      return Intent(context, TabManagerActivity::class.java).apply {
        val format = FormEncoder.converter().moshi()
        val adapter = format.adapter(InputArgs::class.java)
        putExtra("_arg", adapter.toJson(input))
      }
    }

    /**
     * Returns null on any result code other than RESULT_OK or when "_result" is absent, and throws
     * if that JSON parses to null.
     */
    override fun parseResult(resultCode: Int, intent: Intent?): ResultArgs? {
      if (resultCode != Activity.RESULT_OK) return null
      val argJson = intent?.getStringExtra("_result") ?: return null
      return FormEncoder.converter().fromJson(argJson, ResultArgs::class.java, false, false)!!
    }
  }

  @JsonClass(generateAdapter = true)
  data class InputArgs(
    val allTabsWithOrder: List<Tab>,
    val tabsForShowIds: Set<Tab.TabSealedId>,
    val goodsId: String,
    val game: String
  ) : Serializable

  @JsonClass(generateAdapter = true)
  data class ResultArgs(val allTabsWithOrder: List<Tab>, val targetTabId: Int?) : Serializable

  override val pvTitleRes: Int? = MarketStrings.pageTitle

  /**
   * Lazy, so it is read only after the intent exists, and it throws if "_arg" is missing or fails
   * to parse.
   */
  private val inputArgs by lazy {
    val argJson = intent?.getStringExtra("_arg")!!
    FormEncoder.converter().fromJson(argJson, InputArgs::class.java, false, false)!!
  }
  /**
   * Filled in onCreate before the adapter is attached to the list; saving passes it to
   * tabStore.updateOrder.
   */
  private val allTabs = arrayListOf<Tab>()
  private val selectedTabIds by lazy { inputArgs.tabsForShowIds }
  private val game by lazy { inputArgs.game }
  private val goodsId by lazy { inputArgs.goodsId }

  private lateinit var binding: TabManagerBinding

  private val tabStore by lazy { MarketTabList() }
  private val adapter: TabListAdapter by lazy {
    // The first callback handles taps: a tab whose id is in the shown set becomes the target and
    // closes the screen, and any other tab only shows a toast. The second callback switches into
    // move mode if it is not already on.
    TabListAdapter(allTabs, selectedTabIds, { tab ->
      if (selectedTabIds.contains(tab.tabId)) {
        targetTabId = tab.tabId.id
        finish()
      } else {
        val text = getString(MarketStrings.tabUnavailableFormat, tab.text)
        toastShort(text)
      }
    }, {
      if (!adapter.isMoving) {
        updateMovable(true)
      }
    })
  }
  private var draggedView: View? = null
  private var targetTabId: Int? = null

  /**
   * Move mode alone is not an edit: back exits directly and the button only toggles modes until
   * the adapter reports a reorder.
   */
  private fun isEditing() = adapter.isMoving && adapter.isReordered

  /**
   * Keeps the confirm button's label in step with the adapter's move flag, so change the flag
   * through here.
   */
  private fun updateMovable(movable: Boolean) {
    adapter.isMoving = movable
    binding.editConfirmButton.text =
      if (movable) getString(MarketStrings.confirmButtonMovable) else getString(MarketStrings.confirmButtonNotMovable)
  }

  /**
   * Every exit path goes through here and reports RESULT_OK with tabStore.tabs and targetTabId.
   * targetTabId is null unless a tab was tapped. If the user discards, the order last saved (or
   * the input order) is returned, because tabStore is updated only when saving.
   */
  override fun finish() {
    val intent = Intent().apply {
      val data = ResultArgs(tabStore.tabs, targetTabId)
      val format = FormEncoder.converter().moshi()
      val adapter = format.adapter(ResultArgs::class.java)
      putExtra("_result", adapter.toJson(data))
    }
    setResult(Activity.RESULT_OK, intent)
    super.finish()
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    binding = TabManagerBinding.inflate(layoutInflater).also { setContentView(it.root) }
    // Must run before filterByGame below, which reads from tabStore.
    tabStore.setTabs(inputArgs.allTabsWithOrder)

    val onBackPressedCallback = object : OnBackPressedCallback(true) {
      override fun handleOnBackPressed() {
        // Asks to save or discard only when the order has actually changed, and otherwise closes
        // at once.
        if (isEditing()) {
          DialogBuilderHelper.show(DialogBuilderHelper.builder(this@TabManagerActivity)
            .message(MarketStrings.unsavedChangesMessage)
            .positiveButton(MarketStrings.saveAction) { _, _ ->
              lifecycleScope.launch {
                binding.editConfirmButton.loading()
                tabStore.updateOrder(allTabs)
                val tabIds = tabStore.tabIds
                // On failure the screen stays open with the button in its failed state, and on
                // success it closes with the new order.
                TabOrderRequest(goodsId, tabIds).call(onFailure = {
                  toastShort(getString(MarketStrings.saveFailed))
                  LoadingButton.failure(binding.editConfirmButton)
                }, onSuccess = {
                  toastShort(getString(MarketStrings.saveSucceeded))
                  finish()
                })
              }
            }
            .negativeButton(MarketStrings.discardAction) { _, _ ->
              lifecycleScope.launch {
                // Waits 100 ms, then closes without saving.
                delay(100)
                finish()
              }
            }
            .build())
        } else {
          finish()
        }
      }
    }
    onBackPressedDispatcher.addCallback(this, onBackPressedCallback)

    binding.toolbar.setOnDrawerClickListener {
      // Goes through the back dispatcher, so the toolbar gets the same unsaved-changes check as
      // the back key.
      activity.onBackPressed()
    }

    hide(binding.list)
    hide(binding.hint)
    show(binding.loadingView)
    binding.editConfirmButton.text = getString(CoreStrings.confirmButtonInitial)
    // While editing, this saves the order; otherwise it toggles move mode.
    binding.editConfirmButton.setOnFastClickListener {
      if (isEditing()) {
        binding.editConfirmButton.loading()
        lifecycleScope.launch {
          tabStore.updateOrder(allTabs)
          TabOrderRequest(goodsId, tabStore.tabIds).call(onFailure = {
            toastShort(getString(MarketStrings.saveFailed))
            LoadingButton.failure(binding.editConfirmButton)
          }, onSuccess = {
            toastShort(getString(MarketStrings.saveSucceeded))
            binding.editConfirmButton.success()
            adapter.isMoving = false
            updateMovable(false)
          })
        }
      } else {
        updateMovable(!adapter.isMoving)
      }
    }

    // Raise the held tab while it is dragged and lower it again once released
    val itemTouchCallback =
      ItemTouchCallback(adapter) { viewHolder: RecyclerView.ViewHolder?, actionState: Int ->
        if (actionState != 0) {
          val tabViewHolder = viewHolder as? TabViewHolder
          tabViewHolder?.binding?.container?.let {
            draggedView = it
            it.elevation = it.resolveElevation(MarketDimens.draggingElevation)
          }
        } else {
          draggedView?.let { it.elevation = it.resolveElevation(MarketDimens.restingElevation) }
          draggedView = null
        }
      }

    // Only tabs of the current game are listed, in tabStore's order.
    allTabs.addAll(tabStore.filterByGame(game))

    binding.list.also {
      it.layoutManager = GridLayoutManager(activity, 3, RecyclerView.VERTICAL, false)
      it.adapter = adapter
      it.setHasFixedSize(true)
    }
    // Attaching the helper to the list enables drag reordering through ItemTouchCallback.
    val helper = ItemTouchHelper(itemTouchCallback)
    helper.attachToRecyclerView(binding.list)
    // The tabs are given, so the list is shown as soon as it is set up.
    hide(binding.loadingView)
    show(binding.list)
  }
}
