package app.endpoints

import com.netease.buff.core.ApiUrlBuilder

/**
 * API endpoint and web page URLs.
 */
object ApiEndpoints {

    // --- Auth & Account ---
    val LOGIN get() = ApiUrlBuilder.url("/account/api/app/login")
    /**
     * Like every val in this object, this is a getter, not an initializer. ApiUrlBuilder.url
     * therefore runs on every read and nothing is cached here. Callers get whatever the builder
     * returns at that moment.
     */
    val LOGOUT get() = ApiUrlBuilder.url("/account/api/app/logout")
    val LOGIN_STATUS get() = ApiUrlBuilder.url("/account/api/login/status")
    val LOGIN_STATUS_REFRESH get() = ApiUrlBuilder.url("/account/api/login/status/refresh")
    val LOGIN_TOKEN_CHECK get() = ApiUrlBuilder.url("/account/api/app/login_token_check")
    val GET_ONLINE_SERVICE_TOKEN get() = ApiUrlBuilder.url("/api/feedback/get_online_service_token")
    /**
     * game is inserted into the query unencoded. For example, "csgo" gives
     * "/account/api/user/info/not_login?game=csgo". An empty game leaves "game=" with no value.
     */
    fun NOT_LOGIN_USER_INFO(game: String) = ApiUrlBuilder.url("/account/api/user/info/not_login?game=$game")

    // --- User & Profile ---
    val USER_INFO get() = ApiUrlBuilder.url("/account/api/user/info")
    /**
     * Same unencoded query rule as NOT_LOGIN_USER_INFO. The game value must need no escaping.
     */
    fun USER_INFO_V3(game: String) = ApiUrlBuilder.url("/account/api/user/info/v3?game=$game")
    val USER_COIN get() = ApiUrlBuilder.url("/account/api/reward_point_info")
    val REWARD_POINT_RECORD get() = ApiUrlBuilder.url("/account/api/reward_point_record")
    val NICKNAME get() = ApiUrlBuilder.url("/account/api/nickname")
    val URS_USER_CENTER get() = ApiUrlBuilder.url("/account/api/urs/user_center")
    val GET_REALNAME_V2 get() = ApiUrlBuilder.url("/api/asset/get_realname/v2/")
    val SYNC_AVATAR get() = ApiUrlBuilder.url("/account/api/sync_avatar")
    val SYNC_AVATAR_POINTS get() = ApiUrlBuilder.url("/account/api/sync_avatar/points")

    // --- Steam ---
    val STEAM_REQUEST_NOTIFY get() = ApiUrlBuilder.url("/api/market/steam_request_notify");
    val STEAM_TRADE get() = ApiUrlBuilder.url("/api/market/steam_trade")
    val STEAM_TRADE_BATCH_INFO get() = ApiUrlBuilder.url("/api/market/steam_trade/batch/info");
    val STEAM_TRADE_REFRESH_BOT_INFO get() = ApiUrlBuilder.url("/api/market/steam_trade/refresh_bot_info");
    val STEAM_SESSION_AUTHENTICATION_PREVIEW get() = ApiUrlBuilder.url("/api/market/steam_session/authentication/preview");
    /**
     * Built with webUrl, while the API paths around it use url. Moving an entry between the two
     * changes which builder method forms it.
     */
    val STEAM_SESSION_AUTHENTICATION_PAGE get() = ApiUrlBuilder.webUrl("/market/m/steam_session/authentication");
    val STEAM_INFO get() = ApiUrlBuilder.url("/account/api/steam/info")

    // --- Market General ---
    val GOODS get() = ApiUrlBuilder.url("/api/market/goods")
    val GOODS_INFO get() = ApiUrlBuilder.url("/api/market/goods/info")
    val GOODS_ALL get() = ApiUrlBuilder.url("/api/market/goods/all")

    val GOODS_SELL_ORDER get() = ApiUrlBuilder.url("/api/market/goods/sell_order")
    val GOODS_SELL_ORDER_DETAIL get() = ApiUrlBuilder.url("/api/market/goods/sell_order/detail")

    // --- Sell ---
    val SELL_ORDER_ON_SALE get() = ApiUrlBuilder.url("/api/market/sell_order/on_sale")
    val SELL_ORDER_CANCEL get() = ApiUrlBuilder.url("/api/market/sell_order/cancel")
    val SELL_ORDER_CANCEL_CHECK_RATE_LIMIT get() = ApiUrlBuilder.url("/api/market/sell_order/cancel/check_rate_limit")
    val SELL_ORDER_PREVIEW_AUTO_V2 get() = ApiUrlBuilder.url("/api/market/sell_order/preview/auto/v2");
    val SELL_ORDER_PREVIEW_MANUAL_V2 get() = ApiUrlBuilder.url("/api/market/sell_order/preview/manual/v2")
    val SELL_ORDER_PREVIEW_MANUAL_PLUS_V2 get() = ApiUrlBuilder.url("/api/market/sell_order/preview/manual_plus/v2")
    val PREVIEW_UP get() = ApiUrlBuilder.url("/api/market/preview/up");
    val PREVIEW_CANCEL_UP get() = ApiUrlBuilder.url("/api/market/preview/cancel/up");
    val SELL_ORDER_CHECK_STATUS get() = ApiUrlBuilder.url("/api/market/sell_order/check_status")
    val UPDATE_ALLOW_BARGAIN_CHAT get() = ApiUrlBuilder.url("/api/market/sell_order/allow_bargain_chat/update")
    val SELL_ORDER_HISTORY get() = ApiUrlBuilder.url("/api/market/sell_order/history")
    val SELL_ORDER_STAT get() = ApiUrlBuilder.url("/api/market/sell_order/stat")
    val FAST_SUPPLY_PREVIEW get() = ApiUrlBuilder.url("/api/market/fast_supply/preview")
    val FAST_SUPPLY_BUY_MAX_PRICE get() = ApiUrlBuilder.url("/api/market/fast_supply/buy_max_price")

    // --- Buy ---
    val GOODS_BUY get() = ApiUrlBuilder.url("/api/market/goods/buy")
    val GOODS_BUY_PREVIEW get() = ApiUrlBuilder.url("/api/market/goods/buy/preview")
    val GOODS_BUY_SPLIT_PAY_PREVIEW get() = ApiUrlBuilder.url("/api/market/goods/buy/split_pay/preview")
    val BUY_ORDER_CREATE get() = ApiUrlBuilder.url("/api/market/buy_order/create")
    val BUY_ORDER_CREATE_PREVIEW get() = ApiUrlBuilder.url("/api/market/buy_order/create/preview")
    val BUY_ORDER_HISTORY get() = ApiUrlBuilder.url("/api/market/buy_order/history")
    val BUY_ORDER_WAIT_OTHERS_CONFIRM get() = ApiUrlBuilder.url("/api/market/buy_order/wait_others_confirm")
    val BUY_ORDER_CHECK_STATE get() = ApiUrlBuilder.url("/api/market/buy_order/check_state")
    val BUY_ORDER_SENT_BARGAIN get() = ApiUrlBuilder.url("/api/market/buy_order/sent_bargain")
    val BUY_ORDER_CANCEL_CHECK_RATE_LIMIT get() = ApiUrlBuilder.url("/api/market/buy_order/cancel/check_rate_limit")
    val BUY_ORDER_WAIT_SEND_OFFERS get() = ApiUrlBuilder.url("/api/market/buy_order/wait_send_offers")
    val BUY_ORDER_TO_RECEIVE get() = ApiUrlBuilder.url("/api/market/buy_order/to_receive")
    val BUY_ORDER_SUPPLIED get() = ApiUrlBuilder.url("/api/market/buy_order/supplied")
    val BUY_ORDER_CANCEL get() = ApiUrlBuilder.url("/api/market/buy_order/cancel")
    val BUY_ORDER_CREATE_SPLIT_PAY_PREVIEW get() = ApiUrlBuilder.url("/api/market/buy_order/create/split_pay/preview")
    val BUY_ORDER_TO_CONFIRM get() = ApiUrlBuilder.url("/api/market/buy_order/to_confirm")
    val BUY_ORDER_APP_PAY get() = ApiUrlBuilder.url("/api/market/buy_order/app_pay")
    val BUY_ORDER_WX_APP_PAY get() = ApiUrlBuilder.url("/api/market/buy_order/wx_app_pay")
    val BUY_ORDER_EPAY_APP_PAY get() = ApiUrlBuilder.url("/api/market/buy_order/epay_app_pay")
    val BUY_ORDER_SPLIT_PAY get() = ApiUrlBuilder.url("/api/market/buy_order/split_pay/pay")
    val BUY_ORDER_SPLIT_PAY_ORDER_INFO get() = ApiUrlBuilder.url("/api/market/buy_order/split_pay/order_info")

    // --- Rent ---
    val GOODS_RENT_ORDER get() = ApiUrlBuilder.url("/api/market/goods/rent_order")
    val GOODS_RENT get() = ApiUrlBuilder.url("/api/market/goods/rent")
    val GOODS_RENT_PREVIEW get() = ApiUrlBuilder.url("/api/market/goods/rent/preview")
    val GOODS_RENT_BUY_OUT get() = ApiUrlBuilder.url("/api/market/goods/rent/buy_out")
    val GOODS_RENT_DELAY_PREVIEW get() = ApiUrlBuilder.url("/api/market/goods/rent/delay/preview")
    val GOODS_RENT_DELAY get() = ApiUrlBuilder.url("/api/market/goods/rent/delay")
    val RENT_ORDER_CLOSE_PAY_ORDER get() = ApiUrlBuilder.url("/api/market/rent_order/close_pay_order")
    val RENT_IN_HISTORY get() = ApiUrlBuilder.url("/api/market/rent_in/history")
    val RENT_OUT_HISTORY get() = ApiUrlBuilder.url("/api/market/rent_out/history")
    /**
     * Same path as RENT_OUT_HISTORY, so both constants build an identical URL.
     */
    val RENT_OUT_HISTORY_ALT get() = ApiUrlBuilder.url("/api/market/rent_out/history")
    val TO_RETURN_HISTORY get() = ApiUrlBuilder.url("/api/market/to_return/history")
    val RENT_ORDER_ON_SHELVE get() = ApiUrlBuilder.url("/api/market/rent_order/on_shelve")
    val RENT_ORDER_CREATE_SPLIT_PAY_PREVIEW get() = ApiUrlBuilder.url("/api/market/rent_order/create/split_pay/preview")

    // --- Auction ---
    val AUCTION_GOODS_SELL_ORDER get() = ApiUrlBuilder.url("/api/market/auction/goods/sell_order")
    val AUCTION_BUY_OUT get() = ApiUrlBuilder.url("/api/market/auction/buy_out")
    val AUCTION_BUY_OUT_PREVIEW get() = ApiUrlBuilder.url("/api/market/auction/buy_out/preview")
    val AUCTION_JOIN get() = ApiUrlBuilder.url("/api/market/auction/join")
    val AUCTION_ON_SALE get() = ApiUrlBuilder.url("/api/market/auction/on_sale")
    val AUCTION_BUYING_HISTORY_ON_SALE get() = ApiUrlBuilder.url("/api/market/auction/buying_history/on_sale")
    val AUCTION_BUYING_HISTORY_ENDED get() = ApiUrlBuilder.url("/api/market/auction/buying_history/ended")
    val AUCTION_BUYER_BID_RECORDS get() = ApiUrlBuilder.url("/api/market/auction/buyer_bid_records");
    val AUCTION_BUYER_DETAIL get() = ApiUrlBuilder.url("/api/market/auction/buyer_detail")
    val AUCTION_BID_CREATE get() = ApiUrlBuilder.url("/api/market/auction/bid/create")
    val AUCTION_PREVIEW get() = ApiUrlBuilder.url("/api/market/auction/preview");
    val AUCTION_SELLING_HISTORY get() = ApiUrlBuilder.url("/api/market/auction/selling_history");
    val AUCTION_ORDER_SPLIT_PAY_PREVIEW get() = ApiUrlBuilder.url("/api/market/auction_order/split_pay/preview");
    val AUCTION_CREATE_PREVIEW get() = ApiUrlBuilder.url("/api/market/auction/create/preview")
    val AUCTION_CREATE get() = ApiUrlBuilder.url("/api/market/auction/create")
    val AUCTION_JOIN_PREVIEW get() = ApiUrlBuilder.url("/api/market/auction/join/preview")
    val AUCTION_SELLER_DEPOSIT_CHECK_STATE get() = ApiUrlBuilder.url("/api/market/auction/seller_deposit/check_state")
    val AUCTION_BILL_ORDER_CREATE_PAY get() = ApiUrlBuilder.url("/api/market/auction/bill_order/create_pay")
    val AUCTION_CANCEL get() = ApiUrlBuilder.url("/api/market/auction/cancel")
    val AUCTION_SELLER_DEPOSIT_APP_PAY get() = ApiUrlBuilder.url("/api/market/auction/seller_deposit/app_pay")
    val AUCTION_BUYER_DEPOSIT_CHECK_STATE get() = ApiUrlBuilder.url("/api/market/auction/buyer_deposit/check_state");
    val AUCTION_BILL_ORDER_CANCEL_PAY get() = ApiUrlBuilder.url("/api/market/auction/bill_order/cancel_pay");
    val BUYER_CANCEL_AUCTION get() = ApiUrlBuilder.url("/api/market/auction/buyer_cancel")
    val AUCTION_BILL_ORDER_CREATE_PAY_PREVIEW get() = ApiUrlBuilder.url("/api/market/auction/bill_order/create_pay/preview")
    val AUCTION_BUYER_DEPOSIT_APP_PAY get() = ApiUrlBuilder.url("/api/market/auction/buyer_deposit/app_pay")

    // --- Orders & Delivery (订单交付) ---
    val BILL_ORDER_SPLIT_PAY get() = ApiUrlBuilder.url("/api/market/bill_order/split_pay/pay")
    val BILL_ORDER_BATCH_INFO get() = ApiUrlBuilder.url("/api/market/bill_order/batch/info");
    val BILL_ORDER_PARTNER_STEAM_INFO_BATCH get() = ApiUrlBuilder.url("/api/market/bill_order/partner_steam_info/batch");
    val RENT_ORDER_PARTNER_STEAM_INFO_BATCH get() = ApiUrlBuilder.url("/api/market/rent_order/partner_steam_info/batch")
    val RENT_ORDER_BATCH_INFO get() = ApiUrlBuilder.url("/api/market/rent_order/batch/info");
    val RENT_ORDER_PARTNER_STEAM_INFO_REFRESH get() = ApiUrlBuilder.url("/api/market/rent_order/partner_steam_info/refresh")
    val MANUAL_PLUS_SELLER_SEND_OFFER_PREVIEW get() = ApiUrlBuilder.url("/api/market/manual_plus/seller_send_offer/preview")
    val BILL_ORDER_DELIVER_CANCEL_PREVIEW get() = ApiUrlBuilder.url("/api/market/bill_order/deliver/cancel/preview")
    val BILL_ORDER_APP_PAY get() = ApiUrlBuilder.url("/api/market/bill_order/app_pay")
    val MANUAL_PLUS_RENT_SELLER_SEND_OFFER get() = ApiUrlBuilder.url("/api/market/manual_plus/rent/seller_send_offer")
    val BILL_ORDER_PARTNER_STEAM_INFO_REFRESH get() = ApiUrlBuilder.url("/api/market/bill_order/partner_steam_info/refresh")
    val MANUAL_PLUS_SELLER_SEND_OFFER get() = ApiUrlBuilder.url("/api/market/manual_plus/seller_send_offer")
    val MANUAL_PLUS_BUYER_SEND_OFFER get() = ApiUrlBuilder.url("/api/market/manual_plus/buyer_send_offer")
    val MANUAL_PLUS_SELLER_ACCEPT_OFFER get() = ApiUrlBuilder.url("/api/market/manual_plus/seller_accept_offer")
    val BILL_ORDER_DELIVER_CANCEL get() = ApiUrlBuilder.url("/api/market/bill_order/deliver/cancel")
    val BILL_ORDER_ASK_SELLER_TO_SEND_OFFER get() = ApiUrlBuilder.url("/api/market/bill_order/ask_seller_to_send_offer");
    val BILL_ORDER_WX_APP_PAY get() = ApiUrlBuilder.url("/api/market/bill_order/wx_app_pay")
    val RENT_ORDER_SPLIT_PAY get() = ApiUrlBuilder.url("/api/market/rent_order/split_pay/pay")
    val MANUAL_PLUS_BUYER_ACCEPT_OFFER get() = ApiUrlBuilder.url("/api/market/manual_plus/buyer_accept_offer")
    val MANUAL_PLUS_RENT_SELLER_SEND_OFFER_PREVIEW get() = ApiUrlBuilder.url("/api/market/manual_plus/rent/seller_send_offer/preview")
    val BILL_ORDER_EPAY_APP_PAY get() = ApiUrlBuilder.url("/api/market/bill_order/epay_app_pay")
    val BILL_ORDER_SPLIT_PAY_ORDER_INFO get() = ApiUrlBuilder.url("/api/market/bill_order/split_pay/order_info")
    val RENT_ORDER_APP_PAY get() = ApiUrlBuilder.url("/api/market/rent_order/app_pay")
    val BILL_ORDER_PCREDIT_APP_PAY get() = ApiUrlBuilder.url("/api/market/bill_order/pcredit_app_pay");
    val MANUAL_PLUS_SEND_OFFER_PREVIEW get() = ApiUrlBuilder.url("/api/market/manual_plus/send_offer/preview")
    val RENT_ORDER_SPLIT_PAY_ORDER_INFO get() = ApiUrlBuilder.url("/api/market/rent_order/split_pay/order_info")
    val MANUAL_PLUS_RENT_BUYER_SEND_OFFER get() = ApiUrlBuilder.url("/api/market/manual_plus/rent/buyer_send_offer")
    val MANUAL_PLUS_RENT_ASK_SELLER_TO_SEND_OFFER get() = ApiUrlBuilder.url("/api/market/manual_plus/rent/ask_seller_to_send_offer");
    val RENT_ORDER_TO_DELIVER get() = ApiUrlBuilder.url("/api/market/rent_order/to_deliver");
    val MANUAL_PLUS_RENT_BUYER_SEND_OFFER_PREVIEW get() = ApiUrlBuilder.url("/api/market/manual_plus/rent/buyer_send_offer/preview")
    val RENT_ORDER_RETURN_TO_RECEIVE get() = ApiUrlBuilder.url("/api/market/rent_order/return/to_receive");
    val RENT_ORDER_DELIVER_CANCEL_PREVIEW get() = ApiUrlBuilder.url("/api/market/rent_order/deliver/cancel/preview")
    val MANUAL_PLUS_RETURN_BUYER_SEND_OFFER get() = ApiUrlBuilder.url("/api/market/manual_plus/return/buyer_send_offer");
    val RENT_ORDER_DELIVER_CANCEL get() = ApiUrlBuilder.url("/api/market/rent_order/deliver/cancel")
    val BILL_ORDER_MANUAL_CONFIRM_IMAGE get() = ApiUrlBuilder.url("/api/market/bill_order/manual_confirm/image")
    val SELL_ORDER_TO_DELIVER get() = ApiUrlBuilder.url("/api/market/sell_order/to_deliver");
    val BILL_ORDER_CLOSE_PAY_ORDER get() = ApiUrlBuilder.url("/api/market/bill_order/close_pay_order")

    // --- Leaderboard ---
    val PAINTWEAR_RANK get() = ApiUrlBuilder.url("/api/market/paintwear_rank")
    val GOODS_RECOMMENDATION get() = ApiUrlBuilder.url("/api/market/goods/recommendation")
    val GOODS_PRICE_INCR_LEADERBOARD_V2 get() = ApiUrlBuilder.url("/api/market/leaderboard/goods_price_incr/v2")
    val GOODS_RANKING get() = ApiUrlBuilder.url("/api/market/goods/ranking")
    val PERSONALIZED_RECOMMENDATION get() = ApiUrlBuilder.url("/api/market/goods/personalized_recommendation");

    // --- Bookmarks / Favorites ---
    val ADD_BOOKMARK_BATCH get() = ApiUrlBuilder.url("/account/api/add_bookmark/batch")
    val DELETE_BOOKMARK_BATCH get() = ApiUrlBuilder.url("/account/api/delete_bookmark/batch")
    val CHECK_BOOKMARK_BATCH get() = ApiUrlBuilder.url("/account/api/check_bookmark/batch")
    val BOOKMARK_BRIEF get() = ApiUrlBuilder.url("/account/api/bookmark/brief")
    val BOOKMARK_SELL_ORDER get() = ApiUrlBuilder.url("/account/api/bookmark/sell_order")
    val TOP_BOOKMARKED get() = ApiUrlBuilder.url("/api/market/sell_order/top_bookmarked")
    val TOP_BOOKMARK get() = ApiUrlBuilder.url("/account/api/top_bookmark")

    // --- Assets / Inventory ---
    val GET_CARD_LIST get() = ApiUrlBuilder.url("/api/asset/get_card_list/")
    /**
     * Paths are passed to the builder exactly as written, trailing slash included. The v2 route
     * below has no trailing slash, so the two forms must not be normalised to match each other.
     */
    val GET_BRIEF_ASSET get() = ApiUrlBuilder.url("/api/asset/get_brief_asset/")
    val GET_BRIEF_ASSET_V2 get() = ApiUrlBuilder.url("/api/asset/get_brief_asset/v2")
    val NOTIFICATION get() = ApiUrlBuilder.url("/api/message/notification");
    val ASSET_NOTIFICATION get() = ApiUrlBuilder.url("/api/asset/notification/");
    val ITEM_DETAIL get() = ApiUrlBuilder.url("/api/market/item_detail");
    val ANNOUNCEMENT_INFO get() = ApiUrlBuilder.url("/api/message/announcement/info");
    /**
     * All three arguments go into the query unencoded, so none may contain '&', '#' or '='. For
     * example, type "a", id "7" and appId "1" give
     * "/m/message/detail?type=a&message_id=7&appid=1". An empty argument leaves that parameter
     * present with no value.
     */
    fun MESSAGE_DETAIL_URL(type: String, id: String, appId: String) = ApiUrlBuilder.url("/m/message/detail?type=$type&message_id=$id&appid=$appId");
    val BUNDLE_INVENTORY_CHANGE get() = ApiUrlBuilder.url("/api/market/bundle_inventory/change")
    val BUNDLE_INVENTORY_CHANGE_PREVIEW get() = ApiUrlBuilder.url("/api/market/bundle_inventory/change_preview");
    val BUNDLE_INVENTORY_ON_SALE get() = ApiUrlBuilder.url("/api/market/bundle_inventory/on_sale")
    val BACKPACK get() = ApiUrlBuilder.url("/api/market/backpack")
    val STEAM_INVENTORY get() = ApiUrlBuilder.url("/api/market/steam_inventory")
    val SELL_ORDER_ON_SALE_FOLD_DETAIL get() = ApiUrlBuilder.url("/api/market/sell_order/on_sale/fold_detail");
    val STEAM_INVENTORY_FOLD_DETAIL get() = ApiUrlBuilder.url("/api/market/steam_inventory/fold_detail")
    val STEAM_ASSET_REMARK_CHANGE get() = ApiUrlBuilder.url("/api/market/steam_asset_remark/change")
    val SUPPORTED_COUNTRY get() = ApiUrlBuilder.url("/account/api/supported_country")
    val CSGO_GOODS_CONTAINERS get() = ApiUrlBuilder.url("/api/market/csgo_goods_containers")
    val ITEM_DETAIL_PAGE get() = ApiUrlBuilder.webUrl("/market/m/item_detail");
    val CSGO_CONTAINER get() = ApiUrlBuilder.url("/api/market/csgo_container")
    val CSGO_CONTAINER_LIST_V2 get() = ApiUrlBuilder.url("/api/market/csgo_container_list/v2")
    val BROWSE_LOG_SELL_ORDER get() = ApiUrlBuilder.url("/account/api/browse_log/sell_order");
    val ADD_BROWSE_LOG get() = ApiUrlBuilder.url("/account/api/browse_log/add")
    val DELETE_BROWSE_LOG get() = ApiUrlBuilder.url("/account/api/browse_log/delete");

    // --- Device & Protection ---
    val DEVICE_BIND get() = ApiUrlBuilder.url("/api/message/device/bind");
    val DEVICE_UNBIND get() = ApiUrlBuilder.url("/api/message/device/unbind");
    val LOGIN_DEVICE get() = ApiUrlBuilder.url("/account/api/login_device");
    val GEN_FEEDBACK_TOKEN get() = ApiUrlBuilder.url("/api/feedback/gen_token");
    val URS_MOBILE get() = ApiUrlBuilder.url("/account/api/urs/mobile");
    val UNLOGIN_GEN_FEEDBACK_TOKEN get() = ApiUrlBuilder.url("/api/feedback/unlogin_gen_token");
    val HELP_DEVICE_MANAGE get() = ApiUrlBuilder.url("/m/help#N_device_manage");
    val HELP_SETTINGS_FAMILY_VIEW get() = ApiUrlBuilder.webUrl("/m/help#N_settings_family_view");
    val WEAPON_CASE_TRADE_AGREEMENT get() = ApiUrlBuilder.webUrl("/market/m/weapon_case_trade_agreement");

    // --- Help pages ---
    val HELP_PAGE get() = ApiUrlBuilder.webUrl("/m/help")
    /**
     * The help constants all load the /m/help page and differ only in the anchor after '#'. That
     * anchor is resolved on the client and never reaches the server.
     */
    val HELP_COUNTEROFFER get() = ApiUrlBuilder.webUrl("/m/help#how_to_counteroffer")
    val HELP_RENT_FAQ get() = ApiUrlBuilder.webUrl("/m/help#N_rent_faq")
    val HELP_PERSONALIZED_RECOMMENDATIONS get() = ApiUrlBuilder.webUrl("/m/help#N_Personalized_content_recommendations_new")
    val HELP_RENTAL get() = ApiUrlBuilder.webUrl("/m/help#N_rental_help")
    val HELP_TRADE_MISMATCH get() = ApiUrlBuilder.webUrl("/m/help#N_trade_mismatch")
    val HELP_RENTAL_FAQ get() = ApiUrlBuilder.webUrl("/m/help#N_rental_faq")
    /**
     * The query has to come before the '#'. Everything after '#' is a fragment and is not sent to
     * the server. With game "dota2" this yields "/m/help?game=dota2#N_how_to_ask_to_buy". game is
     * inserted unencoded, so it must not contain '&', '#' or spaces.
     */
    fun HELP_ASK_TO_BUY(game: String) = ApiUrlBuilder.webUrl("/m/help?game=$game#N_how_to_ask_to_buy")
    val HELP_SPLIT_PAYMENT get() = ApiUrlBuilder.webUrl("/m/help?#N_how_to_use_split_payment")
    val HELP_BID_FAQ get() = ApiUrlBuilder.webUrl("/m/help#N_bid_faq")
    val HELP_CONVERT get() = ApiUrlBuilder.webUrl("/m/help#N_convert_help")
    val HELP_AUCTION_FAQ get() = ApiUrlBuilder.webUrl("/m/help#N_auction_faq")

    // --- Settings & Preferences ---
    val AUTO_ACCEPT_STATE get() = ApiUrlBuilder.url("/account/api/prefer/auto_accept_state");
    val ALLOW_SOCIAL_PUSH get() = ApiUrlBuilder.url("/account/api/prefer/allow_social_push");
    val ALLOW_PRICE_CHANGE_NOTIFY get() = ApiUrlBuilder.url("/account/api/prefer/allow_price_change_notify")
    val ALLOW_MARKET_TRADE_PUSH get() = ApiUrlBuilder.url("/account/api/prefer/allow_market_trade_push")
    val ALLOW_WECHAT_TRADE_MESSAGE get() = ApiUrlBuilder.url("/account/api/prefer/allow_wechat_trade_message")
    val BALANCE_FIRST_USE get() = ApiUrlBuilder.url("/account/api/prefer/balance_first_use");
    val APP_LAUNCH_CONFIG get() = ApiUrlBuilder.url("/account/api/app_launch_config");
    val APP_GOODS_FILTER_CONFIG_ANDROID get() = ApiUrlBuilder.url("/account/api/system_meta_config/app_goods_filter_config_android");
    val FILTER_OPTION_LIST get() = ApiUrlBuilder.url("/api/market/filter_option_list");
    val FILTER_OPTION_UPDATE get() = ApiUrlBuilder.url("/api/market/filter_option_update");
    val FILTER_OPTION_ADD get() = ApiUrlBuilder.url("/api/market/filter_option_add");
    val FILTER_OPTION_REMOVE get() = ApiUrlBuilder.url("/api/market/filter_option_remove");
    val SET_LANGUAGE get() = ApiUrlBuilder.url("/account/api/prefer/set_language");

    // --- Other ---
    val BATCH_FEE get() = ApiUrlBuilder.url("/api/market/batch/fee")
    val BATCH_FEE_V2 get() = ApiUrlBuilder.url("/api/market/batch/fee/v2")
    val CSGO_TEC_TRADE_UP_CONTRACT_LIST get() = ApiUrlBuilder.url("/api/market/csgo_trade_up_contract/contract_list")
    val USER_STORE_INFO get() = ApiUrlBuilder.url("/api/market/user_store/info")
    val SEARCH_SUGGEST get() = ApiUrlBuilder.url("/api/market/search/suggest")
    val STEAM_PERSONANAME_CHOICES get() = ApiUrlBuilder.url("/account/api/steam_personaname_choices")
    val STEAM_FRIEND get() = ApiUrlBuilder.url("/account/api/steam_friend")
    val FOLLOW get() = ApiUrlBuilder.url("/account/api/follow")
    val CSGO_INSPECT_3D get() = ApiUrlBuilder.webUrl("/market/csgo_inspect/3d")
    val REPORT get() = ApiUrlBuilder.url("/api/report/add/")
    val INDEX_PAGE get() = ApiUrlBuilder.url("/api/index/m")
    val DOTA2_ITEM_PAGE get() = ApiUrlBuilder.webUrl("/dota2/m/item")
    /**
     * back_url carries a path unencoded inside the query. '/' is allowed there, but adding '&' or
     * '#' to it would split it into another parameter or a fragment.
     */
    val LOGIN_BIND get() = ApiUrlBuilder.webUrl("/account/login/steam?back_url=/account/steam_bind/finish")
    val FOLLOW_CANCEL get() = ApiUrlBuilder.url("/account/api/follow/cancel")
    val LOGIN_DEVICE_KICK get() = ApiUrlBuilder.url("/account/api/login_device/kick")
    val NEWS_UP get() = ApiUrlBuilder.url("/api/news/up")
    val TOPIC_POST_UP get() = ApiUrlBuilder.url("/api/topic/posts/up")
    val TOPIC_POST_CANCEL_UP get() = ApiUrlBuilder.url("/api/topic/posts/cancel/up")
    val MY_ACTIVITY_COUPON get() = ApiUrlBuilder.url("/api/activity/coupon/my/")
    val PAY_PASSWORD_VERIFY get() = ApiUrlBuilder.url("/account/api/pay_password/verify")
    val CDKEY_EXCHANGE get() = ApiUrlBuilder.url("/api/activity/cdkey/exchange/")
    val BIND_WECHAT_CHECK get() = ApiUrlBuilder.url("/account/api/bind_wechat/check")
    val BIND_WECHAT_DYNAMIC_CODE get() = ApiUrlBuilder.url("/account/api/bind_wechat/get_dynamic_code")
    val ORDER_TAGS get() = ApiUrlBuilder.url("/api/market/order_tags")
    val RECHARGE_REFRESH get() = ApiUrlBuilder.url("/api/asset/recharge/refresh/")
    val USER_CENTER_PREMIUM_PAGE get() = ApiUrlBuilder.webUrl("/user-center/m/premium")

    // --- Batch buy ---
    val GOODS_BATCH_BUY_CREATE get() = ApiUrlBuilder.url("/api/market/goods/batch_buy/create")
    val GOODS_BATCH_BUY_CHECK_STATE get() = ApiUrlBuilder.url("/api/market/goods/batch_buy/check_state")
    val GOODS_BATCH_BUY_PREVIEW get() = ApiUrlBuilder.url("/api/market/goods/batch_buy/preview")
    val GOODS_BATCH_BUY_WX_APP_PAY get() = ApiUrlBuilder.url("/api/market/goods/batch_buy/wx_app_pay")
    val GOODS_BATCH_BUY_EPAY_APP_PAY get() = ApiUrlBuilder.url("/api/market/goods/batch_buy/epay_app_pay")
    val BATCH_BUY_HISTORY get() = ApiUrlBuilder.url("/api/market/batch_buy/history")

    // --- 议价 (bargain) ---
    val BUYER_BARGAIN_CREATE get() = ApiUrlBuilder.url("/api/market/buyer_bargain/create")
    val BUYER_BARGAIN_CREATE_PREVIEW get() = ApiUrlBuilder.url("/api/market/buyer_bargain/create/preview")
    val BUYER_BARGAIN_CHECK_STATE get() = ApiUrlBuilder.url("/api/market/buyer_bargain/check_state")
    val BUYER_BARGAIN_CREATE_SPLIT_PAY_PREVIEW get() = ApiUrlBuilder.url("/api/market/buyer_bargain/create/split_pay/preview")
    val BUYER_BARGAIN_SPLIT_PAY get() = ApiUrlBuilder.url("/api/market/buyer_bargain/split_pay/pay")
    val BUYER_BARGAIN_SPLIT_PAY_ORDER_INFO get() = ApiUrlBuilder.url("/api/market/buyer_bargain/split_pay/order_info")
    val BUYER_BARGAIN_CANCEL get() = ApiUrlBuilder.url("/api/market/buyer_bargain/cancel")
    val BUYER_BARGAIN_WX_APP_PAY get() = ApiUrlBuilder.url("/api/market/buyer_bargain/wx_app_pay")
    val BUYER_BARGAIN_EPAY_APP_PAY get() = ApiUrlBuilder.url("/api/market/buyer_bargain/epay_app_pay")
    val BUYER_BARGAIN_APP_PAY get() = ApiUrlBuilder.url("/api/market/buyer_bargain/app_pay")

    // --- 商品订单 ---
    val GOODS_BILL_ORDER get() = ApiUrlBuilder.url("/api/market/goods/bill_order")

    // --- CS:GO ---
    val CSGO_TOURNAMENT_DATA get() = ApiUrlBuilder.url("/api/market/csgo_tournament_data")

    // --- 商店 ---
    fun SHOP_SELL_ORDERS(userId: String) = ApiUrlBuilder.url("/api/market/shop/$userId/sell_order")
    /**
     * Same path shape and the same userId rule as SHOP_SELL_ORDERS, ending in rent_order instead.
     */
    fun SHOP_RENT_ORDERS(userId: String) = ApiUrlBuilder.url("/api/market/shop/$userId/rent_order");

    // 抽奖
    val LOTTERY_URL get() = ApiUrlBuilder.webUrl("/s/lottery.html")

    // 点赞
    val COMMENT_UP get() = ApiUrlBuilder.url("/api/comment/up/")
    val COMMENT_REPLY_UP get() = ApiUrlBuilder.url("/api/comment/up/reply/")

    // 构建 API 路径
    fun buildApiUrl(api: String): String = ApiUrlBuilder.url(api)

    // 推荐
    val USER_CENTER_INVITE_PAGE get() = ApiUrlBuilder.webUrl("/user-center/m/invite")
    val INVITATION_BANNER get() = ApiUrlBuilder.url("/account/api/invitation/banner")
    val CREATE_INVITATION_WITH_CODE get() = ApiUrlBuilder.url("/account/api/create_invitation_with_code")

    // Steam 设置帮助
    val HELP_SETTING get() = ApiUrlBuilder.webUrl("/m/help#N_steam_setting_new")

    // 解绑 Steam
    fun UNBIND_STEAM_OPENID_LOGIN(steamId: String) = ApiUrlBuilder.webUrl("/account/unbind_steam/openid_login?steamid=$steamId")

    // URS 账号
    val URS_UNBIND get() = ApiUrlBuilder.url("/account/api/urs/unbind")

    /**
     * The path is the v2 route even though the name carries no version suffix. SELL_ORDER_CHANGE
     * and SELL_ORDER_CHANGE_V2 below are separate routes from this preview.
     */
    val SELL_ORDER_CHANGE_PREVIEW get() = ApiUrlBuilder.url("/api/market/sell_order/change_preview/v2")

    val SELL_ORDER_PREVIEW_BUNDLE_INVENTORY get() = ApiUrlBuilder.url("/api/market/sell_order/preview/bundle_inventory")

    val SELL_ORDER_CHANGE get() = ApiUrlBuilder.url("/api/market/sell_order/change")

    /**
     * Differs from SELL_ORDER_CHANGE only by the /v2 segment. Each name maps to its own route, so
     * swapping them changes which endpoint is called.
     */
    val SELL_ORDER_CHANGE_V2 get() = ApiUrlBuilder.url("/api/market/sell_order/change/v2")
}
