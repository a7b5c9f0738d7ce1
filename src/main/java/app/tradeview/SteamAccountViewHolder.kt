/*
 * Binds a Steam account header row: it shows the account's icon and a label made from its
 * formatted Steam id, plus its name when SteamAccountManager knows the account.
 */
package app.tradeview

import androidx.recyclerview.widget.RecyclerView
import com.netease.buff.databinding.SteamAccountBinding
import billorder.OrderGroup
import app.market.steam.SteamAccountManager
import extensions.hide
import extensions.loadImage
import extensions.show

class SteamAccountViewHolder(val binding: SteamAccountBinding) : RecyclerView.ViewHolder(binding.root) {


    fun bind(tradeData: OrderGroup) {
        if (tradeData is OrderGroup.SteamAccountHeader) {
            // Shown explicitly because a recycled holder may have been hidden by an earlier bind
            // of a non-header item.
            binding.root.show()
            binding.icon.loadImage(tradeData.steamIcon)
            val info = SteamAccountManager.getAccounts().firstOrNull { it.steamId == tradeData.steamId }
            val accountName = info?.steamName
            // With formatted id X and name abc the label is X(abc); a missing or empty name leaves
            // just X.
            binding.steamAccountName.text =
                if (accountName.isNullOrEmpty()) SteamAccountManager.formatSteamId(tradeData.steamId)
                else "${SteamAccountManager.formatSteamId(tradeData.steamId)}(${accountName})"
        } else {
            binding.root.hide()
        }
    }
}
