/*
 * Shows a dialog listing Steam accounts, lets the user pick one and reports the pick. show
 * inflates the layout, hides an empty title or content, and attaches an AccountAdapter whose
 * selectedItem starts at initItem. The adapter also holds the confirm button, which it enables or
 * disables as taps land on usable or blocked accounts. The buttons call onOK with the current
 * selection or onCancel, each with the dialog; show itself never dismisses it.
 */
package app.market.steam

import com.netease.buff.databinding.SteamAccountDialogBinding
import com.netease.buff.databinding.SteamAccountItemBinding
import app.resources.ColorRes
import app.resources.DimenRes
import res.StringRes
import app.resources.StyleRes
import decoration.SpacingItemDecoration
import app.market.steam.SteamAccountManager as SteamTradeHelper
import ui.dialog.DialogBuilderHelper
import ui.dialog.DialogBuilderHelper.Dialog
import utils.appendStyled
import extensions.color
import util.getColor
import util.getString
import util.layoutInflater
import extensions.loadImage
import extensions.setClick
import extensions.disable
import extensions.enable
import utils.visibleIf

import com.netease.buff.market.search.model.SteamAccountInfo
import com.netease.ps.sly.candy.view.ProgressButton

import android.content.Context
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

object SteamAccountDialog {

    /**
     * checkTradeUrlStatus chooses which flag blocks an account (an invalid trade URL, or
     * isDisabled), and with enableSelecting false taps are ignored, so the selection stays at
     * initItem.
     */
    fun show(
            context: Context,
            title: String,
            content: String = "",
            items: List<SteamAccountInfo>,
            initItem: SteamAccountInfo? = null,
            onOK: (SteamAccountInfo?, Dialog) -> Unit = { _, _ -> },
            onCancel: (Dialog) -> Unit = {},
            cancelButtonText: String = context.getString(StringRes.cancel),
            checkTradeUrlStatus: Boolean = false,
            enableSelecting: Boolean = true,
    ) {
        val binding = SteamAccountDialogBinding.inflate(LayoutInflater.from(context))
        // Not cancelable, so back presses and outside taps leave it open; the callbacks receive
        // the dialog and can close it.
        val dialog = DialogBuilderHelper.Builder(context, StyleRes.dialogTheme)
                .setView(binding.root)
                .setCancelable(false)
                .create()

        binding.descTitle.text = title
        binding.descTitle.visibleIf(title.isNotEmpty())

        binding.content.text = content
        binding.content.visibleIf(content.isNotEmpty())

        val accountAdapter = AccountAdapter(items, initItem, checkTradeUrlStatus, binding.confirm, enableSelecting)
        binding.list.adapter = accountAdapter
        binding.list.layoutManager = LinearLayoutManager(context)

        binding.list.apply {
            val resources = context.resources
            val dividerColor = context.color(ColorRes.divider)
            val itemSpacing = context.resources.getDimensionPixelOffset(DimenRes.itemSpacing)
            addItemDecoration(SpacingItemDecoration(resources, dividerColor = dividerColor, dividerEndSpacing = itemSpacing))
        }

        binding.cancel.text = cancelButtonText
        binding.cancel.setClick {
            onCancel(dialog)
        }

        binding.confirm.setClick {
            // The selection is null if initItem was null and nothing was tapped, or if the last
            // tap hit a blocked account.
            onOK(accountAdapter.selectedItem, dialog)
        }

        dialog.show()
    }

    class AccountAdapter(private val accounts: List<SteamAccountInfo>,
                         private val initItem: SteamAccountInfo?,
                         private val checkTradeUrlStatus: Boolean,
                         private val confirmButton: ProgressButton,
                         private val enableSelecting: Boolean
    ) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        /**
         * Each holder takes the adapter's selection callback once, at creation, and reuses it for
         * every account it is later bound to.
         */
        class AccountViewHolder(
                private val binding: SteamAccountItemBinding,
                private val checkTradeUrlStatus: Boolean,
                private val enableSelecting: Boolean,
                val onClick: (SteamAccountInfo) -> Unit
        ) : RecyclerView.ViewHolder(binding.root) {

            /**
             * Set in bind, and the click handler reads it at tap time, so a tap always reports the
             * account the row currently shows.
             */
            private lateinit var item: SteamAccountInfo

            /**
             * enableSelecting is checked on each tap rather than when the listener is installed,
             * so rows stay clickable but do nothing.
             */
            init {
                binding.root.setClick {
                    if (enableSelecting) {
                        onClick(item)
                    }
                }
            }

            fun bind(steamAccount: SteamAccountInfo, selected: Boolean) {
                item = steamAccount

                binding.root.isSelected = selected

                // Masks the row under the same rule onSelectItem uses to refuse a pick. A null
                // tradeUrlState counts as valid, since null?.invalid == true is false.
                binding.mask.visibleIf(if (checkTradeUrlStatus) {
                    item.tradeUrlState?.invalid == true
                } else {
                    item.isDisabled
                })

                binding.icon.loadImage(steamAccount.avatar)

                // Builds a two-line label: the nickname, plus the current-account label where one
                // applies, then the formatted Steam ID.
                val spannable = SpannableStringBuilder().apply {

                    val nicknameColor = if (selected) ColorRes.selectedText else ColorRes.textPrimary
                    val nicknameSpan = ForegroundColorSpan(getColor(nicknameColor))
                    // The builder is still empty here, so the nickname span starts at 0 and covers
                    // the current-account label as well.
                    val nicknameStart = length
                    appendStyled(steamAccount.nickname.orEmpty())
                    // Label the account in use when there is more than one account
                    if (SteamTradeHelper.currentSteamId() == steamAccount.steamId && SteamTradeHelper.steamAccounts().size > 1) {
                        appendStyled(getString(StringRes.currentSteamAccount))
                    }
                    setSpan(nicknameSpan, nicknameStart, length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)

                    // idSizeStart and idColorStart are equal, so the size and colour spans both cover the
                    // newline and the ID. At 0.857, 14sp text shows at about 12sp.
                    val idSizeSpan = RelativeSizeSpan(0.857f)
                    val idSizeStart = length
                    val idColor = if (selected) ColorRes.selectedText else ColorRes.textSecondary
                    val idColorSpan = ForegroundColorSpan(getColor(idColor))
                    val idColorStart = length
                    appendStyled("\n")
                    appendStyled(SteamTradeHelper.formatSteamId(steamAccount.steamId))
                    setSpan(idColorSpan, idColorStart, length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                    setSpan(idSizeSpan, idSizeStart, length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                }
                binding.text.text = spannable
            }
        }

        /**
         * Rows are matched to it with ==, so SteamAccountInfo's equals decides which row is
         * highlighted, including the one for initItem.
         */
        var selectedItem: SteamAccountInfo? = initItem

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val binding = SteamAccountItemBinding.inflate(parent.layoutInflater, parent, false)

            // Both branches follow the same steps and differ only in the flag that blocks an
            // account. For example, with checkTradeUrlStatus true, tapping an account whose trade
            // URL is invalid clears the selection and disables confirm, even if a usable account
            // was selected before.
            val onSelectItem: (SteamAccountInfo) -> Unit = {
                if (checkTradeUrlStatus) {
                    if (it.tradeUrlState?.invalid == true) {
                        // Invalid trade URL: the account cannot be confirmed
                        confirmButton.disable()
                        selectedItem = null
                    } else {
                        confirmButton.enable()
                        selectedItem = it
                    }
                    // Every row is rebound, so the previously selected row loses its highlight and
                    // the new one gains it.
                    notifyDataSetChanged()
                } else {
                    // Disabled account: the account cannot be confirmed
                    if (it.isDisabled) {
                        confirmButton.disable()
                        selectedItem = null
                    } else {
                        confirmButton.enable()
                        selectedItem = it
                    }
                    notifyDataSetChanged()
                }
            }

            return AccountViewHolder(binding, checkTradeUrlStatus, enableSelecting, onSelectItem)
        }

        /**
         * Rows are highlighted by comparing each account with selectedItem, so a null selection
         * leaves every row unhighlighted.
         */
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            (holder as AccountViewHolder).bind(accounts[position], selectedItem == accounts[position])
        }

        override fun getItemCount(): Int = accounts.size
    }
}
