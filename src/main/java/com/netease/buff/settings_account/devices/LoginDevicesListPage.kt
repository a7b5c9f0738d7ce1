/*
 * Shows the account's login devices as a list page. performRequest fetches them through
 * LoginDevicesRequest, and parseResponse reorders them so logged-in devices come first,
 * remembering the first logged-out one in currentLoginInfo. LoginDeviceViewHolder draws each row
 * and uses that remembered item to decide where section headers appear. Tapping a row opens
 * DevicesLoginManagementActivity with request code 1, and onActivityResult reloads the adapter
 * when that screen returns RESULT_OK. The lifecycle hooks switch the page background and add a
 * tinted toolbar help icon that opens a web page.
 */
package com.netease.buff.settings_account.devices

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.ColorDrawable
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.netease.buff.core.activity.list.ListFragment
import com.netease.buff.entry.WebActivity
import com.netease.buff.settings_account.network.response.LoginDevicesResponse
import com.netease.buff.databinding.ItemLoginDevicesBinding
import app.endpoints.ApiEndpoints
import app.endpoints.OkResult
import app.paging.PageInfo
import app.paging.PagingItemBinder
import app.paging.SelectionPolicy
import app.account.request.LoginDevicesRequest
import app.resources.ColorRes
import resources.DrawableIds
import com.netease.buff.R
import ui.dialog.HighlightTextFormatter
import util.ContextColors
import util.ViewUtils
import util.launchable
import com.netease.buff.core.network.ValidatedResult
import extensions.hide
import util.setClickAction
import extensions.show

class LoginDevicesListPage : ListFragment() {
    companion object {
        fun newInstance(): LoginDevicesListPage {
            return LoginDevicesListPage()
        }
    }

    override val endedTextResId: Int
        get() = R.string.noDeviceIdListPromptText

    override val basePageSize: Int
        get() = 500

    override val emptyTextResId: Int
        get() = R.string.noDeviceIdListText

    override val titleTextResId: Int
        get() = R.string.device_manager_title

    /**
     * parseResponse orders devices and sets currentLoginInfo from one response at a time, so the
     * logged-in-first order and the header rows hold only within a single response.
     */
    override var multiPage: Boolean = false

    /**
     * Splits the response's items by loggedIn, keeping server order inside each group, and returns
     * logged-in devices followed by the rest, paired with the response's PageInfo. Example: [A in,
     * B out, C in, D out] gives [A, C, B, D] with currentLoginInfo = B; an empty item list gives
     * an empty list and a null currentLoginInfo.
     */
    override fun parseResponse(result: OkResult<*>): Pair<PageInfo, List<LoginDevicesResponse.LoginInfo>> {
        val loggingList: MutableList<LoginDevicesResponse.LoginInfo> = mutableListOf()
        val notLoggingList: MutableList<LoginDevicesResponse.LoginInfo> = mutableListOf()
        val listLoggingAndNotLogging: MutableList<LoginDevicesResponse.LoginInfo> = mutableListOf()
        // The cast throws ClassCastException if the result carries any type other than
        // LoginDevicesResponse.
        val response = result.data as LoginDevicesResponse
        for (item in response.page.items) {
            if (item.loggedIn) {
                listLoggingAndNotLogging.add(item)
            } else {
                notLoggingList.add(item)
            }
        }
        // Overwritten on every parse: it marks the first logged-out device, which bind2 treats as
        // the start of the second section, and it is null when every device is logged in.
        currentLoginInfo = if (notLoggingList.isEmpty()) {
            null
        } else {
            notLoggingList[0]
        }
        // Logged-in devices are listed before the others
        loggingList.addAll(listLoggingAndNotLogging)
        loggingList.addAll(notLoggingList)
        return response.pageInfo to loggingList
    }

    /**
     * startPage and pageSize are passed straight to the request; force is not used.
     */
    override suspend fun performRequest(startPage: Int, pageSize: Int, force: Boolean): ValidatedResult<*> {
        return LoginDevicesRequest(page = startPage, pageSize = pageSize).execute()
    }

    override fun createDataViewHolder(
        parent: ViewGroup,
        holderContract: SelectionPolicy,
        viewType: Int
    ): LoginDeviceViewHolder {
        // attachToRoot is false because the RecyclerView attaches the row itself.
        val binding = ViewUtils.layoutInflater(parent).run {
            ItemLoginDevicesBinding.inflate(this, parent, false)
        }
        return LoginDeviceViewHolder(binding)
    }

    /**
     * Written by parseResponse and read by every bind2 call. LoginInfo is a data class, so == here
     * matches any item whose fields are all equal, not only the same instance.
     */
    private var currentLoginInfo: LoginDevicesResponse.LoginInfo? = null

    inner class LoginDeviceViewHolder(
        val binding: ItemLoginDevicesBinding
    ) : RecyclerView.ViewHolder(binding.root), PagingItemBinder<LoginDevicesResponse.LoginInfo> {
        /**
         * Set in bind2. The click action registered in init reads it, so a tap before the first
         * bind would throw UninitializedPropertyAccessException.
         */
        private lateinit var item: LoginDevicesResponse.LoginInfo

        init {
            binding.apply {
                // Request code 1 must match the branch in onActivityResult, or the list is not
                // reloaded after a change on that screen.
                clickableArea.setClickAction {
                    DevicesLoginManagementActivity.open(
                        root.context.launchable(),
                        1,
                        item
                    )
                }
            }
        }

        @SuppressLint("SetTextI18n")
        override fun bind2(dataPosition: Int, item: LoginDevicesResponse.LoginInfo) {
            this.item = item
            binding.apply {
                if (dataPosition == 0 && item != currentLoginInfo) {
                    header.show()
                    header.text = root.context.getString(R.string.login_device_not_logging_text)
                } else if (item == currentLoginInfo) {
                    header.show()
                    header.text = root.context.getString(R.string.devices_listTitle)
                } else {
                    header.hide()
                }
                // Both branches set text and colour because a recycled holder otherwise keeps the
                // previous row's highlight.
                if (item.isLocalDevice) {
                    deviceName.text = item.deviceName + " " + root.context.getString(R.string.login_device_local_text)
                    deviceName.setTextColor(ContextColors.getColor(this@LoginDevicesListPage,ColorRes.highlightText))
                } else {
                    deviceName.text = item.deviceName
                    deviceName.setTextColor(ContextColors.getColor(this@LoginDevicesListPage, ColorRes.primaryText))
                }
                // timeSeconds is multiplied by 1000 to get milliseconds for the formatter, so 60
                // becomes 60000. A null location is shown as "-".
                time.text =
                    (item.location ?: "-") + "   " + HighlightTextFormatter.formatTime(
                        time = item.timeSeconds * 1000,
                        omitYearIfSame = true,
                        false,
                        true
                    )
            }
        }
    }

    /**
     * Only request code 1 with RESULT_OK reloads. Every result, reloaded or not, is still passed
     * on to super.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            1 -> {
                if (resultCode == Activity.RESULT_OK) {
                    adapter.reload()
                }
            }
            else -> Unit
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    override val hasToolbar: Boolean
        get() = true

    /**
     * The background is cleared while the list is empty and set back in onLoaded once data
     * arrives.
     */
    override fun onEmpty() {
        super.onEmpty()
        viewListPageRoot.background = null
    }

    override fun onLoaded() {
        super.onLoaded()
        viewListPageRoot.setBackgroundColor(ContextColors.getColor(this,ColorRes.pageBackground))
    }

    override fun onPostInitialize() {
        super.onPostInitialize()
        viewListPageRoot.setBackgroundColor(ContextColors.getColor(this,ColorRes.pageBackground))
        viewToolbar.apply {
            setBackground(ColorDrawable(ContextColors.getColor(this@LoginDevicesListPage,ColorRes.toolbarBackground)))
            viewToolbarIcon1.apply {
                // mutate() gives this drawable its own state, so the colour filter does not tint
                // other places that use the same icon resource.
                val drawable = ContextColors.getDrawable(this@LoginDevicesListPage,DrawableIds.helpIcon).mutate()
                drawable.colorFilter =
                    PorterDuffColorFilter(ContextColors.getColor(this@LoginDevicesListPage,ColorRes.primaryText), PorterDuff.Mode.SRC_ATOP)
                setImageDrawable(drawable)
                show()
                setClickAction {
                    val activity = buffActivity
                    WebActivity.launch(
                        activity,
                        url = ApiEndpoints.helpDeviceManage(),
                        title = getString(R.string.device_manager_title))
                }
            }
        }
    }
}
