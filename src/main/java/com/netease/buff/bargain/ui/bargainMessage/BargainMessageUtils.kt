/*
 * Builds the bargain-message UI: it fetches preset messages off the main thread, lists them in a
 * bottom sheet and wires up the seller's bargain dialog. setupBargainDialog picks a mode from the
 * number of goods and requests the messages through getBargainMessage. Only after a successful
 * fetch does the reject button open showMessageSheet, whose choose and clear callbacks rewrite the
 * button text and then notify the caller. The "no more bargains" flag and the reserve price are
 * local variables captured by the click handlers and read when confirm is tapped. The sheet's
 * spacing and lines come from the two private item decorations at the end.
 */
package com.netease.buff.bargain.ui.bargainMessage

import android.view.ViewGroup
import android.view.ViewTreeObserver
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.netease.buff.R
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.netease.buff.bargain.network.model.BargainMessageItem
import com.netease.buff.bargain.network.response.BargainMessageResponse
import com.netease.buff.core.BuffActivity
import com.netease.buff.core.network.MessageResult
import com.netease.buff.market.model.bargains.BargainSettingItem
import com.netease.buff.market.model.bargains.BargainingGoods
import com.netease.buff.databinding.BargainMessageBottomSheetBinding
import com.netease.buff.databinding.BargainMessageDialogBinding
import com.netease.buff.databinding.BargainMessageItemBinding
import com.netease.buff.databinding.BargainMessageTemplateItemBinding
import android.content.Context
import android.content.res.Resources
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.TextView
import app.like.CurrencyFormatter
import kotlinx.coroutines.Job
import app.bargain.BargainMessageMode
import app.bargain.request.BargainMessageRequest
import app.endpoints.OkResult
import app.listing.router.BargainRouter
import store.LazyIds
import extensions.activityLaunchable
import utils.colorFromAttr
import extensions.dp
import extensions.drawable as getDrawable
import extensions.getDrawableCompat
import extensions.hide
import kotlinx.coroutines.launch
import util.layoutInflater
import extensions.onClick
import extensions.setDrawables
import extensions.show
import utils.stringOf
import utils.withBackground

object BargainMessageUtils {

  /**
   * Launches in the activity's scope and runs the request in the background, passing 3000L to
   * fetch. Any result that is neither OkResult nor MessageResult falls into the empty else branch,
   * so neither callback runs. The returned Job lets the caller cancel a fetch still in progress.
   */
  fun getBargainMessage(activity: BuffActivity, mode: BargainMessageMode, onSucceed: (response: BargainMessageResponse) -> Unit, onFailed: (message: String) -> Unit): Job {
    return activity.launch {
      when (val response = withBackground {
        BargainMessageRequest(mode.key()).fetch(3000L)
      }) {
        is OkResult -> {
          onSucceed.invoke(response.data)
        }
        is MessageResult -> {
          onFailed.invoke(response.message)
        }
        else -> {
        }
      }
    }
  }

  /**
   * Shows the seller's [remark] on the asset [assetId] of game [appId] in full, with its
   * [remarkDetail] below when there is one.
   */
  fun showRemark(context: Context, appId: String, assetId: String, remark: String, remarkDetail: String?) {
    // A null, empty or whitespace-only detail leaves just the remark; otherwise a blank line
    // separates the remark from its detail.
    AlertDialog.Builder(context)
      .setMessage(if (remarkDetail.isNullOrBlank()) remark else remark + "\n\n" + remarkDetail)
      .setPositiveButton(android.R.string.ok, null)
      .show()
  }

  /**
   * Lists every message and then adds one extra row that opens the template screen. An empty list
   * still shows that row. With 3 messages, positions 0–2 are messages and position 3 is the
   * template row.
   */
  class BargainMessageAdapter(
    private val list: List<BargainMessageItem>,
    private val onItemChosen: (BargainMessageItem) -> Unit,
    private val bargainMessageMode: String,
    private val bargainGoods: BargainingGoods?
  ) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
      return if (viewType == TEMPLATE) {
        TemplateViewHolder(
          BargainMessageTemplateItemBinding.inflate(
            parent.layoutInflater(), parent, false
          ), onItemChosen, bargainMessageMode, bargainGoods
        )
      } else {
        MessageViewHolder(
          BargainMessageItemBinding.inflate(
            parent.layoutInflater(), parent, false
          ), onItemChosen, bargainGoods
        )
      }
    }

    override fun getItemCount(): Int {
      return list.size + 1
    }

    /**
     * The row one past the last message index is always the template row, which matches the extra
     * count in getItemCount.
     */
    override fun getItemViewType(position: Int): Int {
      return if (position == list.size) TEMPLATE else MESSAGE
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
      if (holder is MessageViewHolder) {
        holder.bindItem(list[position])
      } else if (holder is TemplateViewHolder) {
        holder.bind()
      }
    }

    companion object {
      private const val MESSAGE = 1
      private const val TEMPLATE = 2
    }
  }

  /**
   * The click handler is set once, in init, and reads data only when tapped. After the holder is
   * recycled and rebound, a tap therefore sends the item currently shown. data must be bound
   * before the first tap.
   */
  class MessageViewHolder(
    private val binding: BargainMessageItemBinding, private val onItemChosen: (BargainMessageItem) -> Unit, private val bargainGoods: BargainingGoods?
  ) : RecyclerView.ViewHolder(binding.root) {

    private lateinit var data: BargainMessageItem

    init {
      binding.text.onClick {
        onItemChosen(data)
      }
    }

    fun bindItem(item: BargainMessageItem) {
      data = item
      // The history price stays null when no goods were passed, as in batch mode.
      binding.text.text = BargainMessageItem.formatContent(item, bargainGoods?.historyHighestBargainPrice)
    }
  }

  class TemplateViewHolder(
    private val binding: BargainMessageTemplateItemBinding, private val onItemChosen: (BargainMessageItem) -> Unit, private val bargainMessageMode: String, private val bargainGoods: BargainingGoods?
  ) : RecyclerView.ViewHolder(binding.root) {

    init {
      // Opens the template screen with the mode key and the history price. A template picked there
      // goes to the same onItemChosen as a tapped message row.
      binding.text.onClick {
        val activityLaunchable = binding.root.context.activityLaunchable()
        BargainMessageTemplateActivity.start(activityLaunchable, bargainMessageMode, bargainGoods?.historyHighestBargainPrice, object : BargainMessageTemplateActivity.TemplateSelectCallback {
          override fun onSelected(data: BargainMessageItem) {
            onItemChosen.invoke(data)
          }
        })
      }
    }

    fun bind() {

    }
  }

  fun showMessageSheet(
    activity: BuffActivity,
    bottomSheetDialog: BottomSheetDialog,
    bottomSheetDialogBinding: BargainMessageBottomSheetBinding,
    bargainMessageMode: BargainMessageMode,
    bargainGoods: BargainingGoods? = null,
    messages: List<BargainMessageItem>,
    onItemChosen: (BargainMessageItem) -> Unit,
    onClearChosen: () -> Unit
  ) {
    // Filter history price template
    val filteredMessages = if (bargainMessageMode != BargainMessageMode.Seller) {
      // Only the Seller mode keeps messages with the history-price placeholder. In batch mode
      // setupBargainDialog passes no goods, so there would be no price to put in.
      messages.filter { !it.text.contains("[[history_highest_bargain_price]]") }
    } else {
      messages
    }

    bottomSheetDialog.show()
    bottomSheetDialogBinding.title.text = when (bargainMessageMode) {
      BargainMessageMode.Seller, BargainMessageMode.SellerBatchOrder -> activity.getString(
        R.string.bargain_message_title_seller
      )
      BargainMessageMode.Buyer -> activity.getString(R.string.bargain_message_title_buyer)
    }
    // Neither clearing nor choosing a message dismisses the sheet here; only the close button
    // does.
    bottomSheetDialogBinding.clearButton.onClick {
      onClearChosen()
    }

    bottomSheetDialogBinding.clearButton.text = bottomSheetDialogBinding.close.stringOf(R.string.bargain_message_clear)
    bottomSheetDialogBinding.close.onClick {
      bottomSheetDialog.dismiss()
    }

    val recyclerView = bottomSheetDialogBinding.itemsContainer
    // Each call builds a new adapter over the filtered list. Calling again on the same sheet
    // replaces the rows instead of appending to them.
    recyclerView.adapter = BargainMessageAdapter(
      list = filteredMessages, onItemChosen = onItemChosen, bargainMessageMode = bargainMessageMode.key(), bargainGoods = bargainGoods
    )
    val mLayoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
    recyclerView.layoutManager = mLayoutManager

    // Adds the item decorations once, right before the list is first drawn
    val treeObserver = recyclerView.viewTreeObserver

    // The listener removes itself first, so it runs only once. If the captured observer is no
    // longer alive, it removes itself from the view's current observer instead.
    val listener: ViewTreeObserver.OnPreDrawListener = object : ViewTreeObserver.OnPreDrawListener {
      override fun onPreDraw(): Boolean {
        if (treeObserver.isAlive) {
          treeObserver.removeOnPreDrawListener(this)
        } else {
          recyclerView.viewTreeObserver.removeOnPreDrawListener(this)
        }

        // Walks backwards so removing an entry does not shift the indices still to visit. Without
        // this step, each call to showMessageSheet on the same list would stack another divider
        // and gap.
        for (i in recyclerView.itemDecorationCount - 1 downTo 0) {
          val decoration = recyclerView.getItemDecorationAt(i)
          if (decoration is DividerItemDecoration || decoration is SpaceItemDecoration) recyclerView.removeItemDecoration(decoration)
        }

        bottomSheetDialogBinding.itemsContainer.addItemDecoration(
          DividerItemDecoration(
            activity.resources, activity.resources.getDimensionPixelSize(R.dimen.bargain_message_divider_inset), activity.colorFromAttr(R.attr.colorDivider),
            showFirstDivider = true, showLastDivider = false
          )
        )

        // The gap is two thirds of the dimension, using integer division: 12 px gives 8 and 10 px
        // gives 6.
        bottomSheetDialogBinding.itemsContainer.addItemDecoration(
          SpaceItemDecoration(
            activity, bottomSheet = activity.resources.getDrawableCompat(R.drawable.bargain_message_divider), corner = activity.resources.getDimensionPixelSize(
              R.dimen.bargain_message_space
            ) * 2 / 3
          )
        )

        // Returning false cancels this frame. The next pass then lays out and draws with the new
        // decorations' offsets.
        return false
      }

    }

    treeObserver.addOnPreDrawListener(listener)
  }

  fun setupBargainDialog(
    activity: BuffActivity,
    dialog: AlertDialog,
    dialogBinding: BargainMessageDialogBinding,
    bottomSheetDialog: BottomSheetDialog,
    bottomSheetDialogBinding: BargainMessageBottomSheetBinding,
    bargainGoods: List<BargainingGoods>,
    initNoMoreBargains: Boolean = false,
    initReservePrice: String? = null,
    initMinReservePrice: String? = null,
    onMessageChosen: (BargainMessageItem) -> Unit,
    onMessageClearChosen: () -> Unit,
    onConfirm: (Boolean, String?) -> Unit
  ) {
    dialog.show()
    // Entry and init stuff
    val entry = if (bargainGoods.size > 1) {
      BargainMessageMode.SellerBatchOrder
    } else {
      BargainMessageMode.Seller
    }

    // The reject button shows a 16 dp icon and its default label before the messages arrive.
    // Tapping it does nothing until bindContent sets a handler.
    dialogBinding.rejectBargainMessage.show()
    val rejectIcon = dialogBinding.root.getDrawable(R.drawable.bargain_message_reject_bg)
    val rejectIconSize = dialogBinding.root.resources.dp(16)
    dialogBinding.rejectBargainMessage.setDrawablesSized(
      left = rejectIcon, width = rejectIconSize, height = rejectIconSize
    )
    dialogBinding.rejectBargainMessage.text = dialogBinding.rejectBargainMessage.stringOf(R.string.bargain_message_reject)

    fun bindContent(response: BargainMessageResponse) {
      dialogBinding.rejectBargainMessage.show()

      dialogBinding.rejectBargainMessage.onClick {
        // Seller mode passes its only goods so the price placeholder can be filled in; batch mode
        // passes null.
        showMessageSheet(activity, bottomSheetDialog, bottomSheetDialogBinding, entry, if (entry == BargainMessageMode.Seller) {
          bargainGoods[0]
        } else {
          null
        }, response.data.items, {
          if (entry == BargainMessageMode.Seller) {
            // Seller mode shows the message with the price filled in. Batch mode shows the raw
            // text, since the placeholder messages were already filtered out of its sheet.
            dialogBinding.rejectBargainMessage.text = BargainMessageItem.formatContent(it, bargainGoods[0].historyHighestBargainPrice)
          } else {
            dialogBinding.rejectBargainMessage.text = it.text
          }

          onMessageChosen(it)
        }, {
          // Clearing puts back the default label before telling the caller.
          dialogBinding.rejectBargainMessage.text = activity.getString(R.string.bargain_message_reject)

          onMessageClearChosen()
        })
      }
    }

    // A failed fetch hides the reject button, so no message can be picked in this dialog.
    fun onFailed(message: String) {
      dialogBinding.rejectBargainMessage.hide()
    }

    getBargainMessage(activity, entry, {
      bindContent(it)
    }, {
      onFailed(it)
    })

    // Both values are captured by the click handlers below. Confirm reports whatever they hold at
    // tap time and does not dismiss the dialog itself.
    var noMoreBargains = initNoMoreBargains
    var reservePrice = initReservePrice

    // Basic
    dialogBinding.cancel.onClick {
      dialog.dismiss()
    }
    dialogBinding.confirm.onClick {
      onConfirm(noMoreBargains, reservePrice)
    }

    // Entry specific stuff
    when (entry) {
      // Normal bargain flow
      BargainMessageMode.Seller -> {
        val goods = bargainGoods[0]
        dialogBinding.extraSettingContainer.show()
        // Three states: if the flag is set, the text is checked and enabled. If the flag is off
        // and a reserve price is set, the text is disabled, so a tap cannot toggle it, and it
        // shows the formatted price with no icon. Otherwise the text is unchecked and enabled.
        fun bindOptions() {
          dialogBinding.noMoreBargainsText.apply {
            if (noMoreBargains) {
              isEnabled = true
              setDrawables(
                left = getDrawable(R.drawable.bargain_message_checked)
              )

              text = activity.getString(R.string.bargain_no_more_bargains)
            } else {
              isEnabled = reservePrice.isNullOrBlank()

              if (!reservePrice.isNullOrBlank()) {
                setDrawables(left = null)

                text = activity.getString(
                  R.string.bargain_reserve_price,
                  CurrencyFormatter.formatDualCurrency(reservePrice!!.toDouble())
                )
              } else {
                setDrawables(
                  left = getDrawable(R.drawable.bargain_message_unchecked)
                )
                text = activity.getString(R.string.bargain_no_more_bargains)
              }

            }
          }
        }

        bindOptions()
        dialogBinding.noMoreBargainsText.onClick {
          noMoreBargains = !noMoreBargains

          bindOptions()
        }

        dialogBinding.setting.show()
        dialogBinding.setting.onClick {
          // hide() keeps the dialog instance, so both listener methods can show it again when the
          // settings sheet finishes.
          dialog.hide()
          BargainRouter.startBargainSettingBottomSheet(activity, bargainSettingItem = BargainSettingItem.fromBargainingGoods(
            goods, !noMoreBargains, minReservePrice = initMinReservePrice, reservePrice = reservePrice
          ), contract = object : BargainRouter.BargainSettingListener {
            // Writes the settings result back into the captured variables and redraws. The next
            // confirm therefore sends these values.
            override fun onBargainConfirmed(noMoreBargain: Boolean, reservedPrice: String) {
              dialog.show()
              noMoreBargains = noMoreBargain
              reservePrice = reservedPrice

              bindOptions()
            }

            override fun onClose() {
              dialog.show()
            }
          })
        }
      }

      // Batch order
      BargainMessageMode.SellerBatchOrder -> {
        dialogBinding.extraSettingContainer.show()
        // In batch mode only the icon follows the flag. There is no reserve price, and the
        // settings button is hidden.
        fun bindOptions() {
          dialogBinding.noMoreBargainsText.apply {
            if (noMoreBargains) {
              setDrawables(
                left = getDrawable(R.drawable.bargain_message_checked)
              )
            } else {
              setDrawables(
                left = getDrawable(R.drawable.bargain_message_unchecked)
              )
            }
          }
        }

        bindOptions()
        dialogBinding.noMoreBargainsText.onClick {
          noMoreBargains = !noMoreBargains

          bindOptions()
        }

        dialogBinding.setting.hide()
      }

      else -> {
        dialogBinding.extraSettingContainer.hide()
      }
    }
  }

  fun canBargain(currentBargains: BargainingGoods): Boolean {
    // Returns true when the goods allow bargaining and their id is not in LazyIds.
    return currentBargains.isAllowBargain && !LazyIds.contains(currentBargains.id)
  }
}

/** Shows [left] at the start of the text, drawn [width] by [height] pixels. */
private fun TextView.setDrawablesSized(left: Drawable?, width: Int, height: Int) {
  // setCompoundDrawablesRelative draws with the drawable's own bounds, so the size must be set
  // here; a null drawable just clears the start slot.
  left?.setBounds(0, 0, width, height)
  setCompoundDrawablesRelative(left, null, null, null)
}

/**
 * A one-pixel line of [color] under each item, inset by [inset] on both sides; above the first
 * item too with [showFirstDivider], under the last one only with [showLastDivider].
 */
private class DividerItemDecoration(
  resources: Resources, private val inset: Int, color: Int,
  private val showFirstDivider: Boolean, private val showLastDivider: Boolean
) : RecyclerView.ItemDecoration() {
  private val divider = ColorDrawable(color)
  /**
   * Half the density, truncated and at least 1 px. Density 1.0 gives 0, raised to 1; 3.0 gives 1;
   * 4.0 gives 2.
   */
  private val thickness = maxOf(1, (resources.displayMetrics.density * 0.5f).toInt())

  /**
   * Reserves the space the lines need so they never overlap a row. With 4 items and no last
   * divider, positions 0–2 get a bottom offset and position 3 does not. In the sheet, that leaves
   * no line under the template row.
   */
  override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
    val position = parent.getChildAdapterPosition(view)
    // Views with no adapter position, such as rows being removed, get no offset.
    if (position == RecyclerView.NO_POSITION) return
    outRect.top = if (showFirstDivider && position == 0) thickness else 0
    outRect.bottom = if (showLastDivider || position < state.itemCount - 1) thickness else 0
  }

  /**
   * Lines run between the padding, inset on both ends, and are drawn under the rows. Their
   * placement uses the same rules as the offsets.
   */
  override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
    val left = parent.paddingLeft + inset
    val right = parent.width - parent.paddingRight - inset
    for (i in 0 until parent.childCount) {
      val child = parent.getChildAt(i)
      val position = parent.getChildAdapterPosition(child)
      if (position == RecyclerView.NO_POSITION) continue
      if (showFirstDivider && position == 0) {
        divider.setBounds(left, child.top - thickness, right, child.top)
        divider.draw(c)
      }
      if (showLastDivider || position < state.itemCount - 1) {
        divider.setBounds(left, child.bottom, right, child.bottom + thickness)
        divider.draw(c)
      }
    }
  }
}

/** A gap of [corner] pixels between the items, filled with [bottomSheet]. */
private class SpaceItemDecoration(
  @Suppress("UNUSED_PARAMETER") context: Context, private val bottomSheet: Drawable, private val corner: Int
) : RecyclerView.ItemDecoration() {

  /**
   * RecyclerView adds together the offsets from all decorations. Each row but the last therefore
   * sits above a gap of the divider thickness plus this amount.
   */
  override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
    val position = parent.getChildAdapterPosition(view)
    if (position == RecyclerView.NO_POSITION) return
    outRect.bottom = if (position < state.itemCount - 1) corner else 0
  }

  /**
   * This decoration is added after the divider, so it is drawn later. Its fill starts at the row's
   * bottom too, and covers the divider line wherever the two overlap.
   */
  override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
    for (i in 0 until parent.childCount) {
      val child = parent.getChildAt(i)
      val position = parent.getChildAdapterPosition(child)
      if (position == RecyclerView.NO_POSITION || position >= state.itemCount - 1) continue
      bottomSheet.setBounds(parent.paddingLeft, child.bottom, parent.width - parent.paddingRight, child.bottom + corner)
      bottomSheet.draw(c)
    }
  }
}
