/*
 * Shows a paged list of the user's Steam friends, each row with avatar, nickname, a coloured state
 * and an invite button. Pages come from SteamFriendsRequest through performRequest, and
 * parseResponse sets the header's total-count text before the base parser builds the page. When a
 * load fails with the "Friend List Private" code, the empty view shows a button that opens a
 * dialog with request code 1. A result for that code in onActivityResult reloads the list, and
 * reload hides the button again. The friendsInviteEnabled config flag decides which header string
 * is used and whether rows show the invite button.
 */
package com.netease.buff.userCenter.steam

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.netease.buff.databinding.SteamFriendItemBinding
import app.endpoints.ApiEndpoints
import app.endpoints.OkResult
import app.paging.PagingLifecycle
import app.paging.PagingViewHolder
import app.paging.SelectionPolicy
import app.resources.ColorRes
import com.netease.buff.R
import app.userCenter.request.SteamFriendsRequest
import com.netease.buff.core.PersistentConfig
import com.netease.buff.core.activity.list.ListFragment
import com.netease.buff.core.network.MessageResult
import com.netease.buff.entry.WebActivity
import com.netease.buff.userCenter.model.SteamFriend
import com.netease.buff.userCenter.network.response.SteamFriendsResponse
import decoration.DividerDecoration
import ui.dialog.DialogHelper
import util.applyForSecondaryButton
import extensions.color
import util.dpToPx
import util.getString
import extensions.hide
import extensions.inflater
import util.launchable
import extensions.loadImage
import extensions.onClick
import extensions.string

class SteamFriendsFragment : ListFragment() {

    companion object {
        fun create(): SteamFriendsFragment = SteamFriendsFragment()
    }

    override val titleTextResId: Int = R.string.user_info_8
    override val hasToolbar: Boolean = true

    override var listDivider: Boolean = false

    override val emptyTextResId: Int = R.string.trade_link_plain
    override val endedTextResId: Int = R.string.steam_friend_list_end

    /**
     * Created once on first access, and this same TextView is given to each HeaderViewHolder;
     * parseResponse rewrites its text, and it starts empty so nothing shows before data arrives.
     */
    override val header: TextView by lazy {
        TextView(hostActivity).apply {
            textSize = 13f
            setTextColor(this@SteamFriendsFragment.color(ColorRes.text_secondary))
            text = ""
            // The same 16 dp is used on every side, converted to pixels for the current screen
            // density.
            val vertical = resources.dpToPx(16)
            val horizontal = resources.dpToPx(16)
            setPadding(horizontal, vertical, horizontal, vertical)
        }
    }

    /**
     * Wraps the shared header view. onReload2() does nothing because the view holds no paging
     * resources.
     */
    class HeaderViewHolder(view: TextView) : RecyclerView.ViewHolder(view), PagingLifecycle {
        override fun onReload2() {}
    }

    override fun onEmpty() {
        super.onEmpty()
        // This runs after super.onEmpty(), so this text is the last one written to the empty view.
        viewEmptyView.setText(getString(emptyTextResId))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The divider decoration is added after the base has set up viewList.
        viewList.addItemDecoration(DividerDecoration.create(hostActivity))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Code 1 is the request code passed to DialogHelper.showDefault in onLoadFailure, so
        // returning from that dialog reloads the list whatever the resultCode; other codes go to
        // the base class.
        if (requestCode == 1) {
            reload()
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * Returns true when the failure is handled here; for any other responseCode it returns false
     * and the base class handles it.
     */
    override fun onLoadFailure(messageResult: MessageResult<*>): Boolean {
        val responseCode = messageResult.responseCode
        // Only this exact string matches; the empty view then shows the server's message and a
        // secondary-styled button that opens the friend-list dialog.
        if (responseCode == "Friend List Private") {
            showEmpty()
            viewEmptyView.text = messageResult.message
            viewEmptyButton.applyForSecondaryButton()
            viewEmptyButton.text = viewEmptyButton.getString(R.string.open_steam_friend_list)
            viewEmptyButton.onClick {
                DialogHelper.showDefault(this, null, 1)
            }
            return true
        }
        return false
    }

    override fun parseResponse(result: OkResult<*>): Pair<*, *> {
        val data = (result.data as SteamFriendsResponse).page
        val totalCount = data.totalCount
        // The header text only changes while finishing is false.
        if (!finishing) {
            // Example: a totalCount of 0 leaves the header blank; 25 with friendsInviteEnabled
            // formats steam_friends_qq with 25, otherwise steam_friends_pc with 25.
            header.text = when {
                totalCount == 0 -> ""
                PersistentConfig.appConfig().appDataConfig.friendsInviteEnabled -> getString(R.string.steam_friends_qq, totalCount)
                else -> getString(R.string.steam_friends_pc, totalCount)
            }
        }
        // The header update is only a side effect; the page data comes from the base parser
        // unchanged.
        return super.parseResponse(result)
    }

    override fun reload(force: Boolean) {
        super.reload(force)
        // Hides the empty-view button that onLoadFailure may have shown, so it does not stay
        // visible after a reload that succeeds or fails for another reason.
        viewEmptyButton.hide()
    }

    /**
     * startPage and pageSize go straight into the request; force is not used.
     */
    override suspend fun performRequest(startPage: Int, pageSize: Int, force: Boolean) =
        SteamFriendsRequest(startPage, pageSize).call()

    override fun createHeaderViewHolder(parent: ViewGroup, holderContract: SelectionPolicy): RecyclerView.ViewHolder {
        return HeaderViewHolder(header)
    }

    override fun createDataViewHolder(parent: ViewGroup, holderContract: SelectionPolicy, viewType: Int): PagingViewHolder<SteamFriend> {
        return SteamFriendViewHolder(SteamFriendItemBinding.inflate(parent.inflater(), parent, false))
    }


    class SteamFriendViewHolder(val binding: SteamFriendItemBinding) : PagingViewHolder<SteamFriend>(binding.root) {
        /**
         * Each holder keeps one transparent drawable as the avatar placeholder for every bind.
         */
        private val placeholderDrawable = ColorDrawable(Color.TRANSPARENT)

        init {
            // The listener is set once in init rather than in render; it opens the invite web page
            // titled with R.string.invite and does not depend on the bound friend.
            binding.button.onClick {
                WebActivity.launch(binding.root.context.launchable(), null, ApiEndpoints.userCenterInvitePage(), string(R.string.invite))
            }
        }

        /**
         * Each branch sets the button's text, state and clickability, so a recycled row keeps
         * nothing from the friend shown before.
         */
        override fun render(dataPosition: Int, item: SteamFriend) {
            binding.avatar.loadImage(item.avatar, placeholderDrawable, true)
            binding.nickname.text = item.nickname.orEmpty()
            binding.state.text = item.state
            binding.state.setTextColor(item.stateColor)

            if (PersistentConfig.appConfig().appDataConfig.friendsInviteEnabled) {
                // invited is compared with true, so a null value counts as not invited and gets
                // the clickable invite_1 button.
                val match = item.invited
                if (match == true) {
                    binding.button.text = string(R.string.invite_2)
                    binding.button.showDone(false)
                    binding.button.isClickable = false
                } else {
                    binding.button.text = string(R.string.invite_1)
                    binding.button.reset()
                    binding.button.isClickable = true
                }
            } else {
                binding.button.hide()
            }
        }
    }
}
