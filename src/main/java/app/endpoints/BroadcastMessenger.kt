/*
 * Carries app-wide notices between components of one process through LocalBroadcastManager. The
 * send methods pack an error code, a message with an optional link target, or an encoded
 * PromptTextConfig into intents under three action strings. MessageReceiver subclasses registered
 * here unpack those intents and call onCode, onLink or onEntryPrompt. Senders and receivers share
 * only the action names and the "msg", "code", "steamid" and "action_target" extra keys, so a key
 * changed on one side must change on the other. The broadcast manager is built lazily from
 * AppContextHolder, so the application context must be available before the first send or
 * registration.
 */
package app.endpoints

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import util.Logger
import com.netease.buff.R
import appcontext.AppContextHolder
import app.util.ResourceStrings
import com.netease.buff.core.model.config.PromptTextConfig
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import ui.dialog.FormEncoder

object BroadcastMessenger {
    /**
     * Every action string starts with this object's canonical class name plus a dot, so these
     * actions don't collide with other intents sent through the same manager.
     */
    private val PREFIX = this::class.java.canonicalName + '.'
    private val CODE_ACTION = PREFIX + "GLOBAL_CODE"
    private val LINK_ACTION = PREFIX + "GLOBAL_ACTION"
    private val ENTRY_PROMPT_ACTION = PREFIX + "GLOBAL_ENTRY_PROMPT"

    /**
     * Maps server error code strings to string resources for getErrorMessage, with keys matched
     * exactly and case-sensitively. "OK" is listed twice, and mapOf keeps the later pair, so it
     * resolves to error_code_market_ok. Two different codes share
     * error_code_steam_trade_url_failure.
     */
    val ERROR_MESSAGES = mapOf(
        "Steam Binding Required" to R.string.error_code_steam_binding_required,
        "Steam id already bound" to R.string.error_code_steam_id_already_bound,
        "Request rate limited" to R.string.error_code_request_rate_limited,
        "User already bound steam id" to R.string.error_code_user_already_bound_steam_id,
        "Login Required" to R.string.error_code_login_required,
        "Action Forbidden" to R.string.error_code_action_forbidden,
        "External Error" to R.string.error_code_external_error,
        "Steam Login Expired" to R.string.error_code_steam_login_expired,
        "Steam Not Available" to R.string.error_code_steam_not_available,
        "App Required" to R.string.error_code_app_required,
        "Internal Server Error" to R.string.error_code_internal_server_error,
        "Not Found" to R.string.error_code_not_found,
        "OK" to R.string.error_code_ok,
        "Method Not Allowed" to R.string.error_code_method_not_allowed,
        "Error" to R.string.error_code_error,
        "CSRF Verification Error" to R.string.error_code_csrf_verification_error,
        "Path Not Found" to R.string.error_code_path_not_found,
        "Invalid Argument" to R.string.error_code_invalid_argument,
        "Realname Required" to R.string.error_code_realname_required,
        "SellOrder Inventory Cannot Trade" to R.string.error_code_sellorder_inventory_cannot_trade,
        "Backpack Nothing Can Withdraw" to R.string.error_code_backpack_nothing_can_withdraw,
        "SellOrder Exceed Num Limit" to R.string.error_code_sellorder_exceed_num_limit,
        "SellOrder Invalid" to R.string.error_code_sellorder_invalid,
        "BuyOrder Invalid" to R.string.error_code_buyorder_invalid,
        "Steam Trade Hold Duration Invalid" to R.string.error_code_steam_trade_hold_duration_invalid,
        "BuyOrder Inventory Cannot Trade" to R.string.error_code_buyorder_inventory_cannot_trade,
        "SellOrder Has Change" to R.string.error_code_sellorder_has_change,
        "BuyOrder Inventory Already Sell" to R.string.error_code_buyorder_inventory_already_sell,
        "SellOrder Inventory Not Exist" to R.string.error_code_sellorder_inventory_not_exist,
        "Steam Trade URL Binding Required" to R.string.error_code_steam_trade_url_binding_required,
        "SteamAsset AppID Not Match" to R.string.error_code_steamasset_appid_not_match,
        "BuyOrder Inventory Cannot Sell" to R.string.error_code_buyorder_inventory_cannot_sell,
        "BuyOrder Belong Seller" to R.string.error_code_buyorder_belong_seller,
        "SteamBot Trade Duplicate Create" to R.string.error_code_steambot_trade_duplicate_create,
        "BuyOrder Already Supplied" to R.string.error_code_buyorder_already_supplied,
        "Market Capacity Not Enough" to R.string.error_code_market_capacity_not_enough,
        "SellOrder Inventory Already Sell" to R.string.error_code_sellorder_inventory_already_sell,
        "SellOrder Exceed Price Limit" to R.string.error_code_sellorder_exceed_price_limit,
        "SellOrder Backpack Cannot Sell" to R.string.error_code_sellorder_backpack_cannot_sell,
        "BuyOrder Exceed Price Limit" to R.string.error_code_buyorder_exceed_price_limit,
        "BuyOrder Cannot Cannel" to R.string.error_code_buyorder_cannot_cannel,
        "BillOrder Deliver Expire" to R.string.error_code_billorder_deliver_expire,
        "BuyOrder Has Change" to R.string.error_code_buyorder_has_change,
        "Market Cash Not Enough" to R.string.error_code_market_cash_not_enough,
        "SteamBot Trade Creation Failure" to R.string.error_code_steambot_trade_creation_failure,
        "BillOrder Buyer Cannot Cancel" to R.string.error_code_billorder_buyer_cannot_cancel,
        "SellOrder Cannot Cannel" to R.string.error_code_sellorder_cannot_cannel,
        "SellOrder Cannot Change" to R.string.error_code_sellorder_cannot_change,
        "SellOrder Has Successed" to R.string.error_code_sellorder_has_successed,
        "SellOrder Backpack Not Exist" to R.string.error_code_sellorder_backpack_not_exist,
        "Backpack Is Private" to R.string.error_code_backpack_is_private,
        "SellOrder Inventory Cannot Sell" to R.string.error_code_sellorder_inventory_cannot_sell,
        "OK" to R.string.error_code_market_ok,
        "SellOrder Belong Buyer" to R.string.error_code_sellorder_belong_buyer,
        "SellOrder Store Offline" to R.string.error_code_sellorder_store_offline,
        "Steam Trade URL Invalid" to R.string.error_code_steam_trade_url_failure,
        "Steam Trade URL Failure" to R.string.error_code_steam_trade_url_failure,
        "BillOrder Invalid" to R.string.error_code_billorder_invalid,
        "SellOrder Punishing" to R.string.error_code_sellorder_punishing,
        "SteamAsset Info Not Match" to R.string.error_code_steamasset_info_not_match,
        "SMS Authcode Verify Error" to R.string.error_code_sms_authcode_verify_error,
        "feedback state error" to R.string.error_code_feedback_state_error,
        "SMS Authcode Send Error" to R.string.error_code_sms_authcode_send_error,
        "Steam Trade Limit" to R.string.error_code_steam_trade_limit
    )

    /**
     * When link is null, no "action_target" extra is set, and MessageReceiver.onReceive passes an
     * empty string to onLink instead.
     */
    fun sendLink(message: String, link: String?) {
        val intent = Intent(LINK_ACTION)
            .putExtra("msg", message)
        if (link != null) {
            intent.putExtra("action_target", link)
        }
        broadcastManager.sendBroadcast(intent)
    }

    /**
     * steamId may be null; the extra is still written, and the receiver turns a null read into an
     * empty string before calling onCode.
     */
    fun sendCode(code: String, message: String, steamId: String?) {
        val intent = Intent(CODE_ACTION)
            .putExtra("code", code)
            .putExtra("msg", message)
            .putExtra("steamid", steamId)
        broadcastManager.sendBroadcast(intent)
    }

    /**
     * The prompt travels as a string made by FormEncoder.encode, and onReceive decodes it with
     * FormEncoder.converter.fromJson. The two must stay compatible, or receivers drop the message.
     */
    fun sendEntryPrompt(entryPrompt: PromptTextConfig) {
        val intent = Intent(ENTRY_PROMPT_ACTION)
            .putExtra("msg", FormEncoder.encode(entryPrompt))
        broadcastManager.sendBroadcast(intent)
    }

    /**
     * Looks the code up in ERROR_MESSAGES and returns the resolved resource text, or returns the
     * code itself when it is unknown. For example, "Not Found" gives the error_code_not_found
     * string, while "Some Other Code" comes back unchanged.
     */
    fun getErrorMessage(code: String) =
        ERROR_MESSAGES[code]?.let { ResourceStrings.get(it) } ?: code

    /**
     * Created on first use and kept for the object's lifetime; every send, register and unregister
     * goes through this one instance.
     */
    val broadcastManager by lazy {
        LocalBroadcastManager.getInstance(AppContextHolder.getContext())
    }

    /**
     * Resolved once on first read; later reads return that same string without asking
     * ResourceStrings again.
     */
    val defaultErrorText by lazy {
        ResourceStrings.get(R.string.error_string_load_failed)
    }

    /**
     * One filter covers all three actions, so every registered receiver gets every kind of message
     * and sorts them in onReceive.
     */
    fun registerReceiver(receiver: MessageReceiver) {
        val filter = IntentFilter()
            .also {
                it.addAction(CODE_ACTION)
                it.addAction(LINK_ACTION)
                it.addAction(ENTRY_PROMPT_ACTION)
            }
        broadcastManager.registerReceiver(receiver, filter)
    }

    /**
     * Must be given the same instance that was passed to registerReceiver; a receiver stays
     * registered until this runs.
     */
    fun unregisterReceiver(receiver: MessageReceiver) {
        broadcastManager.unregisterReceiver(receiver)
    }

    /**
     * Subclasses implement the three callbacks; onReceive picks which one runs from the intent
     * action.
     */
    abstract class MessageReceiver : BroadcastReceiver() {

        abstract fun onCode(code: String, message: String, steamId: String)

        abstract fun onLink(message: String, link: String)

        abstract fun onEntryPrompt(prompt: PromptTextConfig)

        override fun onReceive(context: Context?, intent: Intent?) {
            if (context == null || intent == null) return

            // Intents with any other action fall through every branch and are ignored.
            val action = intent.action
            if (action == CODE_ACTION) {
                // Missing extras become empty strings, so onCode and onLink always get non-null
                // arguments even when the sender passed null.
                val code = intent.getStringExtra("code") ?: ""
                val msg = intent.getStringExtra("msg") ?: ""
                val steamId = intent.getStringExtra("steamid") ?: ""
                onCode(code, msg, steamId)
            } else if (action == LINK_ACTION) {
                val msg = intent.getStringExtra("msg") ?: ""
                val actionTarget = intent.getStringExtra("action_target") ?: ""
                onLink(msg, actionTarget)
            } else if (action == ENTRY_PROMPT_ACTION) {
                val msg = intent.getStringExtra("msg") ?: ""
                // The cast is to a nullable type, so a null from the converter reaches the check
                // below instead of failing the cast.
                val entryPrompt = FormEncoder.converter.fromJson(msg, PromptTextConfig::class.java, false, false) as PromptTextConfig?
                if (entryPrompt == null) {
                    // A prompt that decodes to null is only logged, and onEntryPrompt is not
                    // called.
                    Logger.log("Code/EntryPrompt", "null")
                    return
                } else {
                    onEntryPrompt(entryPrompt)
                }
            }
        }
    }
}
