/*
 * Builds and launches explicit Intents for the bargain screens and creates the bargain fragments,
 * naming each target activity by a fully qualified class-name string. Each launcher packs its
 * inputs into a small Serializable args class under the "_arg" key, either in the intent extras or
 * in a fragment's arguments bundle. Model objects such as SellOrder and BargainSettingItem travel
 * as Moshi JSON strings, and getters on the args classes parse them back. The bottom-sheet setting
 * launcher also stores its listener in this object's shared contract field.
 */
package app.listing.router

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import androidx.core.os.bundleOf
import com.netease.buff.bargain.ui.BargainManagementFragment
import com.netease.buff.bargain.ui.RequestedBargainsFragment
import com.netease.buff.core.BuffFragment
import com.netease.buff.core.CoreSettings
import com.netease.buff.market.model.SellOrder
import com.netease.buff.market.model.bargains.BargainSettingItem
import com.netease.ps.sparrow.activity.ActivityLaunchable
import features.AppFeatureFlags
import ui.dialog.FormEncoder as JsonIO
import java.io.Serializable

object BargainRouter {

    /**
     * Extras for the chat screen; the sell order is carried only as a JSON string, and
     * bargainChatId and goodsId are optional.
     */
    data class BargainChatArgs(
        val gameId : String,
        val sellOrderId : String,
        val bargainChatId : String? = null,
        val goodsId : String? = null,
        private val sellOrderJson : String = ""
    ) : Serializable {
        /**
         * Parses sellOrderJson again on every read, so keep the result rather than reading it
         * repeatedly; unlike BargainCreationArgs.sellOrder, it may be null.
         */
        val sellOrder : SellOrder?
            get() = JsonIO.converter.fromJson(sellOrderJson, SellOrder::class.java, false, false)
    }

    fun startBargainChat(
        launchable : ActivityLaunchable,
        gameId : String, sellOrderId : String, bargainChatId : String? = null,
        goodsId : String? = null, initSellOrder : SellOrder? = null, requestCode : Int? = null) {
        // The launch runs inside the block given to requireLogin, so that call decides whether and
        // when the chat opens.
        AppFeatureFlags.requireLogin(launchable.launchableContext) {
            val sellOrderJson = JsonIO.converter.moshi.adapter(SellOrder::class.java).toJson(initSellOrder)
            // The target activity is named by a string, so renaming or moving it breaks this
            // launch only at run time, with no compile error.
            BargainChatArgs(gameId, sellOrderId, bargainChatId, goodsId, sellOrderJson).let { args ->
                Intent().let { intent ->
                    intent.component = ComponentName(launchable.launchableContext,
                        "com.netease.buff.bargain.ui.bargainChat.BargainChatActivity")
                    // Every launcher in this object uses the same "_arg" key.
                    intent.putExtra("_arg", args)
                    launchable.startLaunchableActivity(intent, requestCode)
                }
            }
        }
    }

    /**
     * Unlike startBargainChat, this skips the login wrapper and the sell order, leaving
     * sellOrderJson at its default, and returns the intent for the caller to start.
     */
    fun buildBargainChatIntent(context : Context, gameId : String, sellOrderId : String,
                               bargainChatId : String?, goodsId : String?) : Intent {
        val args = BargainChatArgs(gameId, sellOrderId, bargainChatId, goodsId)
        return Intent().apply {
            component = ComponentName(context, "com.netease.buff.bargain.ui.bargainChat.BargainChatActivity")
            putExtra("_arg", args)
        }
    }

    /**
     * Only bargainMessageMode is required; the strings default to null and every flag defaults to
     * false.
     */
    data class BargainMessageTemplateArgs(
        val bargainMessageMode: String,
        val historyHighestBargainPrice: String? = null,
        val userRole: String? = null,
        val auditEnable: Boolean = false,
        val createEnable: Boolean = false,
        val superviseEnable: Boolean = false
    ) : Serializable

    /**
     * Packs tab into BargainChatListArgs; a null tab is stored as is.
     */
    fun buildIxsaRiaIntent(context : Context, tab : String?) : Intent {
        val args = BargainChatListArgs(tab = tab)
        return Intent().apply {
            component = ComponentName(context, "com.netease.buff.bargain.ui.bargainChat.ixsaRia.IxsaRiaActivity")
            putExtra("_arg", args)
        }
    }

    data class BargainChatListArgs(val tab: String?) : Serializable

    /**
     * The sell order is required here: sellOrderJson has no default.
     */
    data class BargainCreationArgs(
        private val sellOrderJson : String,
        val goodsIcon : String,
        val goodsName : String) : Serializable {
        /**
         * Reparses on every read, and the !! throws a NullPointerException if fromJson yields
         * null.
         */
        val sellOrder : SellOrder
            get() = JsonIO.converter.fromJson(sellOrderJson, SellOrder::class.java, false, false)!!
    }

    fun startBargainCreation(launchable : ActivityLaunchable, requestCode : Int? = null, sellOrder : SellOrder,
                             goodsIcon : String, goodsName : String) {
        val sellOrderJson = JsonIO.converter.moshi.adapter(SellOrder::class.java).toJson(sellOrder)
        BargainCreationArgs(sellOrderJson, goodsIcon, goodsName).let { args ->
            Intent().let { intent ->
                intent.component = ComponentName(launchable.launchableContext,
                    "com.netease.buff.bargain.ui.BargainCreationActivity")
                intent.putExtra("_arg", args)
                launchable.startLaunchableActivity(intent, requestCode)
            }
        }

    }

    /**
     * singlePage defaults to false, as the fragment factory does, but the intent builder below
     * passes true.
     */
    data class RequestedBargainsArgs(val singlePage : Boolean = false) : Serializable

    fun buildRequestedBargainsIntent(context : Context) : Intent {
        val args = RequestedBargainsArgs(true)
        return Intent().apply {
            component = ComponentName(context, "com.netease.buff.bargain.ui.RequestedBargainsActivity")
            putExtra("_arg", args)
        }
    }

    fun createRequestedBargainsFragment(singlePage : Boolean = false) : BuffFragment {
        val args = RequestedBargainsArgs(singlePage)
        // Creates the fragment reflectively: newInstance needs a public no-argument constructor
        // and throws otherwise, and the cast fails unless the class extends BuffFragment.
        val fragment = Class.forName(RequestedBargainsFragment::class.java.name).newInstance() as BuffFragment
        fragment.arguments = bundleOf("_arg" to args)
        return fragment
    }

    data class BargainSettingArgs(
        private val bargainSettingItemJson : String) : Serializable {
        val bargainSettingItem : BargainSettingItem
            get() = JsonIO.converter.fromJson(bargainSettingItemJson, BargainSettingItem::class.java, false, false)!!
    }

    /**
     * Singleton-held listener for the bottom-sheet flow; each startBargainSettingBottomSheet call
     * replaces the previous one.
     */
    var contract : BargainSettingListener? = null

    interface BargainSettingListener {

        /**
         * Carries the no-more-bargain choice and the reserved price as a String; onClose takes no
         * data.
         */
        fun onBargainConfirmed(noMoreBargain : Boolean, reservedPrice : String)

        fun onClose()
    }

    /**
     * Opens the full-screen setting activity and leaves contract untouched.
     */
    fun startBargainSetting(launchable : ActivityLaunchable, requestCode : Int? = null,
                            bargainSettingItem : BargainSettingItem) {
        val itemJson = JsonIO.converter.moshi.adapter(BargainSettingItem::class.java).toJson(bargainSettingItem)
        BargainSettingArgs(itemJson).let { args ->
            Intent().let { intent ->
                intent.component = ComponentName(launchable.launchableContext,
                    "com.netease.buff.bargain.ui.bargainSetting.BargainSettingActivity")
                intent.putExtra("_arg", args)
                launchable.startLaunchableActivity(intent, requestCode)
            }
        }
    }

    fun startBargainSettingBottomSheet(
        launchable : ActivityLaunchable, requestCode : Int? = null, bargainSettingItem : BargainSettingItem,
        contract: BargainSettingListener) {
        // The listener is stored before the intent is sent, so it is already set when the activity
        // starts.
        this.contract = contract
        val itemJson = JsonIO.converter.moshi.adapter(BargainSettingItem::class.java).toJson(bargainSettingItem)
        BargainSettingArgs(itemJson).let { args ->
            Intent().let { intent ->
                intent.component = ComponentName(launchable.launchableContext,
                    "com.netease.buff.bargain.ui.bargainSetting.BargainSettingBottomSheetActivity")
                intent.putExtra("_arg", args)
                launchable.startLaunchableActivity(intent, requestCode)
            }
        }
    }

    /**
     * Builds the management fragment reflectively, like createRequestedBargainsFragment, with
     * CoreSettings.Empty as its "_arg" when that value is non-null.
     */
    fun createBargainManagementFragment(): BuffFragment {
        val arg = CoreSettings.Empty
        val fragment = Class.forName(BargainManagementFragment::class.java.name).newInstance() as BuffFragment
        if (arg != null) {
            fragment.arguments = bundleOf("_arg" to arg)
        }
        return fragment
    }

}
