/*
 * Supplies the title, message and OK-button text for help dialogs about rent deposits, quick
 * returns and free play. Moshi decodes a server-sent block into the data class, whose thirteen
 * nullable fields each map one JSON key. The companion reads that block from the persisted app
 * config and, for each entry on its own, returns the server value or builds a default
 * PromptTextConfig. Defaults take titles, button labels and some messages from string resources
 * through resolveString. Nothing is cached: each call re-reads the config and, when it falls back,
 * builds a fresh object.
 */
package com.netease.buff.core.model.config

import com.netease.buff.core.ActivityTracker
import com.netease.buff.core.PersistentConfig
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import resources.StringIds
import appcontext.AppContextHolder

/**
 * Every field defaults to null, so a key missing from the JSON, or sent as null, leaves only that
 * entry empty and only its getter below falls back. For example, a payload holding just
 * rent_in_history_deposit_help still yields a built default for rent_out_history_deposit_help.
 */
@JsonClass(generateAdapter = true)
data class RentPromptTextConfigs(
    @Json(name = "listing_creation_compensation_help")
    val listingCreationCompensationHelpPromptTextConfig: PromptTextConfig? = null,
    @Json(name = "rent_in_deposit_quick_return_help_for_rent_confirm")
    val rentInDepositQuickReturnHelpForRentConfirmPromptTextConfig: PromptTextConfig? = null,
    @Json(name = "rent_in_deposit_quick_return_help_for_order_detail")
    val rentInDepositQuickReturnHelpForOrderDetailPromptTextConfig: PromptTextConfig? = null,
    @Json(name = "rent_in_deposit_quick_return_time_help_for_order_detail")
    val rentInDepositQuickReturnTimeHelpForOrderDetailPromptTextConfig: PromptTextConfig? = null,
    @Json(name = "rent_out_deposit_quick_return_time_help_for_order_detail")
    val rentOutDepositQuickReturnTimeHelpForOrderDetailPromptTextConfig: PromptTextConfig? = null,
    @Json(name = "rent_in_history_deposit_help")
    val rentInHistoryDepositHelpPromptTextConfig: PromptTextConfig? = null,
    @Json(name = "rent_out_history_deposit_help")
    val rentOutHistoryDepositHelpPromptTextConfig: PromptTextConfig? = null,
    @Json(name = "rent_out_safeguarding_deposit_help")
    val rentOutSafeguardingDepositHelpPromptTextConfig: PromptTextConfig? = null,
    @Json(name = "rent_in_market_deposit_help")
    val rentInMarketDepositHelpPromptTextConfig: PromptTextConfig? = null,
    @Json(name = "rent_in_history_free_play_cause_steam_error_help")
    val rentInHistoryFreePlayCauseSteamErrorHelpPromptTextConfig: PromptTextConfig? = null,
    @Json(name = "rent_in_history_free_play_cause_not_accept_help")
    val rentInHistoryFreePlayCauseNotAcceptHelpPromptTextConfig: PromptTextConfig? = null,
    @Json(name = "rent_out_history_free_play_cause_steam_error_help")
    val rentOutHistoryFreePlayCauseSteamErrorHelpPromptTextConfig: PromptTextConfig? = null,
    @Json(name = "rent_out_history_free_play_cause_not_accept_help")
    val rentOutHistoryFreePlayCauseNotAcceptHelpPromptTextConfig: PromptTextConfig? = null,
) {
    // Each default* function returns the matching server entry when it is non-null and only
    // otherwise builds a PromptTextConfig. The built object's id repeats that field's JSON key, so
    // built-in prompts follow the same key names as the payload.
    companion object {

        // Configs delivered by the server; each entry falls back to a built-in default when absent.
        /** The help on the deposit of a rented-out asset, as the delivery list shows it. */
        fun depositPrompt(): PromptTextConfig =
            currentConfigs()?.rentOutSafeguardingDepositHelpPromptTextConfig ?: defaultRentOutSafeguardingDepositHelp()

        /** The help on the compensation a rent deposit secures, as the listing page shows it. */
        val LISTING_CREATION_COMPENSATION_HELP: PromptTextConfig
            get() = defaultListingCreationCompensationHelp()

        /**
         * Walks the persisted app config down to the rent prompt block on every call, so a newly
         * stored config shows up on the next lookup. It returns null when that block is absent,
         * which sends every getter to its default.
         */
        fun currentConfigs(): RentPromptTextConfigs? {
            return PersistentConfig.appConfigOrDefault.appDataConfig.text.rentPrompts
        }

        /**
         * Uses a live activity from ActivityTracker when there is one and the application context
         * otherwise. An unknown resId makes getString throw Resources.NotFoundException on either
         * path.
         */
        fun resolveString(resId: Int): String {
            val context = ActivityTracker.peekAliveActivity()
            return context?.getString(resId) ?: AppContextHolder.appContext().getString(resId)
        }

        /**
         * The inline messages here and below are literal text with <br/> between bullet points and
         * <font> tags around figures such as 3× daily rent and 15 days, and later 12 hours and
         * 2.5%. These figures are typed into the text, not taken from any shown value, so each
         * default holding them has to be edited by hand to stay in step with server-sent prompts.
         */
        fun defaultRentInDepositQuickReturnHelpForRentConfirm(): PromptTextConfig {
            return currentConfigs()?.rentInDepositQuickReturnHelpForRentConfirmPromptTextConfig
                ?: PromptTextConfig(
                    id = "rent_in_deposit_quick_return_help_for_rent_confirm",
                    message = "· 下单时你需支付饰品押金，归还饰品后原路退回。<br/>" +
                        "· 若你归还超时，系统将在押金中扣除超时天数的<font color=\"#EEA20E\"> 3 </font>倍日租金补偿给出租方，归还后退回剩余押金，超时<font color=\"#EEA20E\"> 15 </font>天后自动买断。<br/>" +
                        "· 若你买断或无法归还饰品，全部押金都不再退回，将作为买断款赔付给出租方。",
                    title = resolveString(StringIds.rent_deposit_quick_return_help_title),
                    buttonOK = resolveString(StringIds.i_know),
                )
        }

        /**
         * Uses the same rules text as the rent-confirm prompt except for the opening bullet, which
         * speaks of a deposit already paid rather than one due at order time. Both prompts share
         * the quick-return title resource.
         */
        fun defaultRentInDepositQuickReturnHelpForOrderDetail(): PromptTextConfig {
            return currentConfigs()?.rentInDepositQuickReturnHelpForOrderDetailPromptTextConfig
                ?: PromptTextConfig(
                    id = "rent_in_deposit_quick_return_help_for_order_detail",
                    message = "· 你已支付该数额的饰品押金，归还饰品后原路退回。<br/>" +
                        "· 若你归还超时，系统将在押金中扣除超时天数的<font color=\"#EEA20E\"> 3 </font>倍日租金补偿给出租方，归还后退回剩余押金，超时<font color=\"#EEA20E\"> 15 </font>天后自动买断。<br/>" +
                        "· 若你买断或无法归还饰品，全部押金都不再退回，将作为买断款赔付给出租方。",
                    title = resolveString(StringIds.rent_deposit_quick_return_help_title),
                    buttonOK = resolveString(StringIds.i_know),
                )
        }

        /**
         * Shares its title resource with the rent-out variant below. The two messages differ in
         * viewpoint: the renter is told of a penalty taken from the deposit, and the lender of
         * compensation paid from it.
         */
        fun defaultRentInDepositQuickReturnTimeHelpForOrderDetail(): PromptTextConfig {
            return currentConfigs()?.rentInDepositQuickReturnTimeHelpForOrderDetailPromptTextConfig
                ?: PromptTextConfig(
                    id = "rent_in_deposit_quick_return_time_help_for_order_detail",
                    message = "· 你需要在此时间节点前归还饰品，系统将以你发起归还报价的时间为准。<br/>" +
                        "· 到期后，你需要在<font color=\"#EEA20E\"> 12 </font>小时内归还饰品；若你归还超时，系统将在押金中扣除超时天数的<font color=\"#EEA20E\"> 3 </font>倍日租金作为罚金；超时<font color=\"#EEA20E\"> 15 </font>天后自动买断。",
                    title = resolveString(StringIds.rent_deposit_quick_return_time_help_title),
                    buttonOK = resolveString(StringIds.i_know),
                )
        }

        fun defaultRentOutDepositQuickReturnTimeHelpForOrderDetail(): PromptTextConfig {
            return currentConfigs()?.rentOutDepositQuickReturnTimeHelpForOrderDetailPromptTextConfig
                ?: PromptTextConfig(
                    id = "rent_out_deposit_quick_return_time_help_for_order_detail",
                    message = "· 承租方需要在此时间节点前归还饰品，你需要在承租方发起归还报价后及时确认收货，建议打开“自动收货”功能。<br/>" +
                        "· 到期后，承租方需要在<font color=\"#EEA20E\"> 12 </font>小时内归还饰品；若归还超时，系统将在押金中扣除超时天数的<font color=\"#EEA20E\"> 3 </font>倍日租金补偿给你，超时<font color=\"#EEA20E\"> 15 </font>天后自动买断。",
                    title = resolveString(StringIds.rent_deposit_quick_return_time_help_title),
                    buttonOK = resolveString(StringIds.i_know),
                )
        }

        /**
         * This is the only default whose title is a literal string rather than a resource, so that
         * title does not vary with the context's resources. LISTING_CREATION_COMPENSATION_HELP
         * calls this function on every get, so it returns the server entry too when one is
         * present.
         */
        fun defaultListingCreationCompensationHelp(): PromptTextConfig {
            return currentConfigs()?.listingCreationCompensationHelpPromptTextConfig
                ?: PromptTextConfig(
                    id = "listing_creation_compensation_help",
                    message = "· 承租方下单时需支付你设定的饰品押金，系统会基于饰品属性和市场价格提供调整范围。<br/>" +
                        "· 若承租方归还超时，系统将在押金中扣除超时天数的<font color=\"#EEA20E\"> 3 </font>倍日租金补偿给你，超时<font color=\"#EEA20E\"> 15 </font>天后自动买断。<br/>" +
                        "· 若饰品被买断或无法归还，全部押金将被作为买断款赔付给你，平台收取<font color=\"#EEA20E\"> 2.5% </font>买断手续费。",
                    title = "押金赔付",
                    buttonOK = resolveString(StringIds.i_know),
                )
        }

        /**
         * Used by depositPrompt. It shares the rent_deposit_help_title resource with the market
         * and history deposit defaults, and its 2.5% buyout fee figure matches the listing
         * default's.
         */
        fun defaultRentOutSafeguardingDepositHelp(): PromptTextConfig {
            return currentConfigs()?.rentOutSafeguardingDepositHelpPromptTextConfig
                ?: PromptTextConfig(
                    id = "rent_out_safeguarding_deposit_help",
                    message = "· 承租方已支付饰品押金<br/>" +
                        "· 若承租方归还超时，系统将在押金中扣除超时天数的<font color=\"#EEA20E\"> 3 </font>倍日租金补偿给你，超时<font color=\"#EEA20E\"> 15 </font>天后自动买断。<br/>" +
                        "· 若饰品被买断或无法归还，全部押金将被作为买断款赔付给你，平台收取<font color=\"#EEA20E\"> 2.5% </font>买断手续费。",
                    title = resolveString(StringIds.rent_deposit_help_title),
                    buttonOK = resolveString(StringIds.i_know),
                )
        }

        /**
         * Its second bullet covers the allowed range of rental days, renewals and early return, on
         * top of the deposit rules. It still uses the shared deposit help title.
         */
        fun defaultRentInMarketDepositHelp(): PromptTextConfig {
            return currentConfigs()?.rentInMarketDepositHelpPromptTextConfig
                ?: PromptTextConfig(
                    id = "rent_in_market_deposit_help",
                    message = "· 下单时你需支付饰品押金，归还饰品后原路退回，归还超时将扣除部分押金，无法归还/买断将扣除全部押金。<br/>" +
                        "· 租赁天数需要在此天数范围内，若有续租，总租赁天数也不能超过最大可租天数；若提前归还，需按完整租期支付租金。",
                    title = resolveString(StringIds.rent_deposit_help_title),
                    buttonOK = resolveString(StringIds.i_know),
                )
        }

        /**
         * Also reached through rentInPrompt. Its message has two bullets and no <font> figures.
         */
        fun defaultRentInHistoryDepositHelp(): PromptTextConfig {
            return currentConfigs()?.rentInHistoryDepositHelpPromptTextConfig
                ?: PromptTextConfig(
                    id = "rent_in_history_deposit_help",
                    message = "· 你已支付饰品押金，归还饰品后原路退回。<br/>" +
                        "· 请留意订单的已租天数和到期时间，归还超时将扣除部分押金，无法归还/买断将扣除全部押金。",
                    title = resolveString(StringIds.rent_deposit_help_title),
                    buttonOK = resolveString(StringIds.i_know),
                )
        }

        /**
         * Also reached through rentOutPrompt. It repeats the 2.5% buyout fee figure from the
         * listing and safeguarding defaults, so all three texts have to change together.
         */
        fun defaultRentOutHistoryDepositHelp(): PromptTextConfig {
            return currentConfigs()?.rentOutHistoryDepositHelpPromptTextConfig
                ?: PromptTextConfig(
                    id = "rent_out_history_deposit_help",
                    message = "· 承租方已支付饰品押金，若归还超时将扣除部分押金补偿给你，无法归还/买断将扣除全部押金作为买断款赔付给你，平台收取<font color=\"#EEA20E\"> 2.5% </font>买断手续费。<br/>" +
                        "· 请留意订单的已租天数和到期时间，承租方发起归还后请你及时收货，建议打开“自动收货”功能，无需手动接收报价。",
                    title = resolveString(StringIds.rent_deposit_help_title),
                    buttonOK = resolveString(StringIds.i_know),
                )
        }

        /** The deposit help of the rented-in history (see [defaultRentInHistoryDepositHelp]). */
        fun rentInPrompt(): PromptTextConfig = defaultRentInHistoryDepositHelp()

        /** The deposit help of the rented-out history (see [defaultRentOutHistoryDepositHelp]). */
        fun rentOutPrompt(): PromptTextConfig = defaultRentOutHistoryDepositHelp()

        /**
         * The four free-play defaults take their message from string resources as well, so all of
         * their text resolves through resolveString. Steam-error and not-accept causes get
         * separate texts, and each side (in or out) has its own title resource shared by both
         * causes.
         */
        fun defaultRentInHistoryFreePlayCauseSteamErrorHelp(): PromptTextConfig {
            return currentConfigs()?.rentInHistoryFreePlayCauseSteamErrorHelpPromptTextConfig
                ?: PromptTextConfig(
                    id = "rent_in_history_free_play_cause_steam_error_help",
                    message = resolveString(StringIds.rent_free_play_cause_type_steam_error_in_help),
                    title = resolveString(StringIds.rent_in_free_play_help_title),
                    buttonOK = resolveString(StringIds.i_know),
                )
        }

        /**
         * Same shape as the steam-error default above; only the message resource differs, and the
         * rent-in title is reused.
         */
        fun defaultRentInHistoryFreePlayCauseNotAcceptHelp(): PromptTextConfig {
            return currentConfigs()?.rentInHistoryFreePlayCauseNotAcceptHelpPromptTextConfig
                ?: PromptTextConfig(
                    id = "rent_in_history_free_play_cause_not_accept_help",
                    message = resolveString(StringIds.rent_free_play_cause_type_not_accept_in_help),
                    title = resolveString(StringIds.rent_in_free_play_help_title),
                    buttonOK = resolveString(StringIds.i_know),
                )
        }

        /**
         * Rent-out counterpart of the steam-error help; its message resource is the _out_text one
         * rather than an _in_help one, with the rent-out title.
         */
        fun defaultRentOutHistoryFreePlayCauseSteamErrorHelp(): PromptTextConfig {
            return currentConfigs()?.rentOutHistoryFreePlayCauseSteamErrorHelpPromptTextConfig
                ?: PromptTextConfig(
                    id = "rent_out_history_free_play_cause_steam_error_help",
                    message = resolveString(StringIds.rent_free_play_cause_type_steam_error_out_text),
                    title = resolveString(StringIds.rent_out_free_play_help_title),
                    buttonOK = resolveString(StringIds.i_know),
                )
        }

        /**
         * Last of the per-entry getters. As with all the others, a non-null server entry is
         * returned as sent, and none of its missing parts are filled in from this default.
         */
        fun defaultRentOutHistoryFreePlayCauseNotAcceptHelp(): PromptTextConfig {
            return currentConfigs()?.rentOutHistoryFreePlayCauseNotAcceptHelpPromptTextConfig
                ?: PromptTextConfig(
                    id = "rent_out_history_free_play_cause_not_accept_help",
                    message = resolveString(StringIds.rent_free_play_cause_type_not_accept_out_text),
                    title = resolveString(StringIds.rent_out_free_play_help_title),
                    buttonOK = resolveString(StringIds.i_know),
                )
        }
    }
}
