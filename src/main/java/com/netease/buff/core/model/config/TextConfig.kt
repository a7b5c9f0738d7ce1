/*
 * Holds the display text for trade, deposit, delivery, rental, API key, withdrawal, feedback and
 * agreement dialogs and notes, as read from a JSON config, with a built-in default for each key
 * the JSON leaves out. Moshi's generated adapter maps each snake_case key to a constructor
 * property, and the two mutable fields in the class body are filled after construction. Rental
 * properties whose names start with an underscore default to null and are read through matching
 * OrDefault getters, which build a fallback from string resources through getResString on every
 * read. selectSupplyPrompt uses the user's per-game confirmation state to choose which supply
 * dialog to return, and falls back to createDefaultSupplyPrompt.
 */
package com.netease.buff.core.model.config

import android.content.Context
import resources.ResourceIds2
import app.userinfo.config.UserInfoConfigStore
import appcontext.AppContextHolder
import com.netease.buff.core.ActivityTracker
import com.netease.buff.core.ApiUrlBuilder
import com.netease.buff.core.PersistentConfig
import com.netease.buff.core.model.jumper.Entry
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import ue.UniqueIdentifiable

/**
 * With Moshi codegen, a key missing from the JSON takes the constructor default here. An explicit
 * JSON null for a non-null property such as depositPrompt makes parsing fail with
 * JsonDataException. A nullable property with a non-null default, such as deliverNote or
 * storeOfflinePrompt, becomes null when the JSON sends null, so callers must handle null there. In
 * the defaults, 6 * 3600.toLong() is 21600 as a Long, because an Int times a Long widens to Long.
 * 24 * 3600 gives 86400, the same value manualSellPrompt writes as a literal. Only the agreement
 * text calls trimIndent, so the other raw-string defaults keep their indentation and line breaks.
 */
@JsonClass(generateAdapter = true)
data class TextConfig(
    @Json(name = "buy_order_price_rule")
    val buyOrderPriceRule: String = "当饰品参考价和实际出价为：\n" +
            "\n" +
            "￥1-￥50时，求购单价以0.1元为最小单位；\n" +
            "￥50-￥1000时，求购单价以1元为最小单位；\n" +
            "￥1000以上时，求购单价以10元为最小单位。",
    @Json(name = "buying_help_notice_html") val deliveryModeHelpContent: String = """
            <h4>卖家直发</h4>
            　饰品在卖家库存中，下单后由卖家直接发货到买家的 Steam 库存。
            <h4>人工发货</h4>
            　饰品在卖家库存中，下单后由卖家发货到BUFF平台，超过12小时未发货则自动退款，买家也可在下单15分钟后主动取消订单。
            <h4>自动发货</h4>
            　饰品已寄存在BUFF平台，下单后系统自动发货。
            """,
    @Json(name = "deposit_prompt") val depositPrompt: PromptTextConfig = PromptTextConfig(),
    @Json(name = "deliver_prompt") val deliverPrompt: PromptTextConfig = PromptTextConfig(),
    @Json(name = "delivery_note") val deliverNote: NoteTextConfig? = NoteTextConfig(
        "请在 BUFF 中处理报价，校验买家信息，谨防诈骗！", null, null, null, 10, "#fff0f0f0"
    ),
    @Json(name = "manual_sell_prompt") val manualSellPrompt: PromptTextConfig = PromptTextConfig(
        type = "sell_manual",
        content = "买家会先付款到BUFF平台，请留意App推送，及时把饰品存入BUFF平台进行发货。<br>交易过程中客服不会主动打电话给买卖双方，谨防诈骗",
        negativeText = "取消",
        positiveText = "我知道了",
        delay = 86400
    ),
    @Json(name = "p2p_sell_prompt") val p2pSellPrompt: PromptTextConfig = PromptTextConfig(
        type = "sell_manual",
        content = """　买家会付款到BUFF平台，请留意 App 推送，<b>在 BUFF 中处理报价</b>完成发货。<br><br>　交易过程客服<b>不会</b>主动电话联系买卖双方，<b>谨防电话诈骗</b>！""",
        negativeText = "取消",
        positiveText = "我知道了",
        delay = 24 * 3600
    ),
    @Json(name = "auto_sell_prompt") val autoSellPrompt: PromptTextConfig = PromptTextConfig(),
    @Json(name = "package_sell_prompt") val packageSellPrompt: PromptTextConfig = PromptTextConfig(),
    @Json(name = "trade_note_26")
    val tradeNote: String = """
            请在令牌确认时核对Steam注册日期，确保一致！<br>
            报价检测会有延时，处理完请耐心等待
            """,
    @Json(name = "trade_note_url") val tradeNoteUrl: String = "",
    @Json(name = "user_show_publish_uploaded_message")
    val userShowUploadedMessage: String = "上传成功！请等待工作人员审核",
    @Json(name = "trade_note_url_title") val tradeNoteUrlTitle: String = "",
    @Json(name = "store_offline_prompt") val storeOfflinePrompt: PromptTextConfig? = PromptTextConfig(
        type = "store_offline_prompt",
        content = "你店铺已离线，买家无法看到你在售的饰品。",
        negativeText = "暂不开启",
        neutralText = "前往开启",
        delay = 6 * 3600.toLong(),
        entry = Entry(Entry.Type.STORE_SETTINGS.value)
    ),
    @Json(name = "buy_order_offline_prompt") val buyOrderOfflinePrompt: PromptTextConfig? =
        PromptTextConfig(
            type = "buy_order_offline_prompt",
            content = "你的求购离线，市场将隐藏你的求购单，不会被他人供应，可在我的求购设置为在线。",
            negativeText = "暂不开启",
            neutralText = "前往开启",
            negativeType = PromptTextConfig.ButtonType.CANCEL.value,
            delay = 6 * 3600.toLong(),
            entry = Entry(Entry.Type.BUY_ORDER_SETTINGS.value)
        ),
    @Json(name = "api_key_web_title") val apiKeyRetrievalWebTitle: String = "注册后复制Key",
    @Json(name = "api_key_web_title_login") val apiKeyLoginRetrievalWebTitle: String = "登录注册后复制Key",
    @Json(name = "api_key_note") val apiKeyNote: String = """
            <h4>关于API Key</h4>
            　卖家直发交易、直发供应求购需要卖家提供 API Key 用于交易报价检测。 API Key可查询和取消交易报价, 但无法创建和接受交易报价。<br>
            <br>
            <h5>获取步骤</h5>
            　1. 点击<b>前往获取</b>；<br>
            　2. 如果当前没有创建 API Key，<b>随意输入</b>一个域名(如 example当前日期.com)，然后点击<b>注册</b>；<br>
            　 　如果当前已经有 API Key 但是并非自己注册的，建议注销掉，重新注册。<br>
              3.前往Steam手机令牌>通知>确认，点击<b>同意</b>创建API Key；<br>
              4.返回BUFF，将创建好的 API Key <b>复制</b>并粘贴到上方输入框，点击<b>保存</b>""",
    @Json(name = "api_key_expired") val apiKeyExpiredPrompt: PromptTextConfig? = PromptTextConfig(
        type = "api_key_expired",
        content = "你的API Key已失效，无法检测到你的卖家直发交易订单是否完成，请及时更新API Key，避免交易失败",
        negativeText = "关闭",
        neutralText = "前往设置",
        delay = 2,
        entry = Entry(Entry.Type.API_KEY_SETTINGS.value)
    ),
    @Json(name = "p2p_trade_unknown_prompt") val p2pTradeUnknownPrompt: PromptTextConfig = PromptTextConfig(
        type = "p2p_trade_unknown_prompt",
        content = "请在购买记录中刷新查看订单状态",
        positiveText = "查看购买记录",
        delay = 0,
    ),
    @Json(name = "p2p_trade_rent_in_unknown_prompt") val _p2pTradeRentInUnknownPrompt: PromptTextConfig? = null,
    @Json(name = "p2p_seller_initiated_trade_login_prompt") val p2pSellerInitiatedTradeLoginPrompt: PromptTextConfig = PromptTextConfig(
        type = "p2p_seller_initiated_trade_login_prompt",
        content = """
                    将登录 Steam 向买家发起报价。
                    """,
        positiveText = "发起报价",
        delay = 0,
    ),
    @Json(name = "p2p_rent_out_initiated_trade_login_prompt") val _p2pRentOutInitiatedTradeLoginPrompt: PromptTextConfig? = null,
    @Json(name = "p2p_rent_return_initiated_trade_login_prompt") val _p2pRentReturnInitiatedTradeLoginPrompt: PromptTextConfig? = null,
    @Json(name = "p2p_seller_initiated_trade_logged_in_prompt") val p2pSellerInitiatedTradeLoggedInPrompt: PromptTextConfig? = PromptTextConfig(
        type = "p2p_seller_initiated_trade_logged_in_prompt",
        content =
        """
                    需向买家创建报价，创建之后需进行 Steam 令牌确认。
                """,
        positiveText = "创建报价",
    ),
    @Json(name = "p2p_rent_out_initiated_trade_logged_in_prompt") val _p2pRentOutInitiatedTradeLoggedInPrompt: PromptTextConfig? = null,
    @Json(name = "p2p_rent_return_initiated_trade_logged_in_prompt") val _p2pRentReturnInitiatedTradeLoggedInPrompt: PromptTextConfig? = null,
    @Json(name = "p2p_seller_initiated_trade_unknown_prompt") val p2pSellerInitiatedTradeUnknownPrompt: PromptTextConfig = PromptTextConfig(
        type = "p2p_seller_initiated_trade_unknown_prompt",
        content = "请刷新查看是否成功发起报价<br>（状态可能有一定延迟）",
        positiveText = "刷新",
        delay = 0,
    ),
    @Json(name = "p2p_seller_initiated_trade_unknown_prompt_on_delivery_batched") val p2pSellerInitiatedTradeUnknownPromptOnDeliveryBatched: PromptTextConfig = PromptTextConfig(
        type = "p2p_seller_initiated_trade_unknown_prompt_on_delivery_batched",
        content = "请刷新查看是否成功发起报价<br>（状态可能有一定延迟）",
        positiveText = "OK",
        delay = 0,
    ),
    @Json(name = "p2p_trade_login_prompt_2_200") val p2pTradeLoginPrompt2: PromptTextConfig = PromptTextConfig(
        type = "p2p_trade_login_prompt_2_200",
        content = "未能成功登录已绑定的Steam帐号，重试？<br>（也可在限定时间内于购买记录中重试）",
        negativeText = "暂不验证",
        positiveText = "登录Steam",
        neutralText = "查看设置",
        delay = 0,
        entry = Entry(Entry.Type.STEAM_SETTINGS.value)
    ),
    @Json(name = "p2p_trade_bought_prompt") val p2pTradeBoughtPrompt: PromptTextConfig = PromptTextConfig(
        type = "p2p_trade_bought_prompt",
        content = """<h4>报价发送成功！</h4>
                    <small><small><br></small></small>
                    请等待卖家回应报价，后续<b>无需再确认</b>。<br>
                    <b>切勿</b> 自行在 Steam App 处理 / 接受报价！<br>
                    可在购买记录中查看订单状态。
                    """,
        negativeText = "查看订单",
        positiveText = "关闭",
        delay = 0,
        toast = "已成功付款并创建报价，请等待卖家回应报价，切勿上 Steam App 处理报价。",
    ),
    @Json(name = "p2p_trade_rent_prompt") val _p2pTradeRentInPrompt: PromptTextConfig? = null,
    @Json(name = "p2p_trade_bought_prompt_batch_purchase") val p2pTradeBoughtPromptOnBatchPurchase: PromptTextConfig = PromptTextConfig(
        type = "p2p_trade_bought_prompt_batch_purchase",
        content = """<h4>报价发送成功！</h4>
                    <small><small><br></small></small>
                    请等待卖家回应报价，后续<b>无需再确认</b>。<br>
                    <b>切勿</b> 自行在 Steam App 处理 / 接受报价！<br>
                    可在购买记录中查看订单状态。
                    """,
        positiveText = "关闭",
        delay = 0,
    ),
    @Json(name = "p2p_trade_bought_prompt_on_history") val p2pTradeBoughtPromptOnHistory: PromptTextConfig = PromptTextConfig(
        type = "p2p_trade_bought_prompt_on_history",
        content = """<h4>报价发送成功！</h4>
                    <small><small><br></small></small>
                    请等待卖家回应报价，后续<b>无需再确认</b>。<br>
                    <b>切勿</b> 自行在 Steam App 处理 / 接受报价！
                    """,
        positiveText = "OK",
        delay = 0,
        toast = "已成功付款并创建报价，请等待卖家回应报价，切勿上 Steam App 处理报价。",
    ),
    @Json(name = "p2p_trade_rent_in_prompt_on_history") val _p2pTradeRentInPromptOnHistory: PromptTextConfig? = null,
    @Json(name = "p2p_trade_seller_sent_trade_offer") val p2pTradeSellerSentTradeOfferPrompt: PromptTextConfig = PromptTextConfig(
        type = "p2p_trade_seller_sent_trade_offer",
        content = "报价创建成功，请确认令牌后确认订单状态（有一定延迟）。",
        positiveText = "OK",
        delay = 0,
    ),
    @Json(name = "p2p_trade_login_title") val p2pTradeLoginTitle: String = "请验证登录后关闭页面",
    @Json(name = "p2p_trade_unknown_prompt_on_history") val p2pTradeUnknownPromptOnHistory: PromptTextConfig = PromptTextConfig(
        type = "p2p_trade_unknown_prompt_on_history",
        content = "请刷新查看订单状态",
        positiveText = "刷新",
        delay = 0,
    ),
    @Json(name = "p2p_trade_unknown_prompt_on_batch_purchase") val p2pTradeUnknownPromptOnBatchPurchase: PromptTextConfig = PromptTextConfig(
        type = "p2p_trade_unknown_prompt_on_batch_purchase",
        content = "请前往购买记录查看报价进度",
        positiveText = "查看购买记录",
        delay = 0,
    ),
    @Json(name = "p2p_trade_unknown_prompt_on_supply") val p2pTradeUnknownPromptOnSupply: PromptTextConfig = PromptTextConfig(
        type = "p2p_trade_unknown_prompt_on_supply",
        content = "请前往 出售-> 待发货 查看发货进度",
        positiveText = "查看发货进度",
        delay = 0,
    ),
    @Json(name = "p2p_buy_progress__create_trade_offer") val p2pBuyProgressSetCookie: NoteTextConfig? = NoteTextConfig(
        """已支付，正在向卖家发起报价…"""
    ),
    @Json(name = "p2p_buy_progress__query") val p2pBuyProgressCreateTradeOffer: NoteTextConfig? = NoteTextConfig(
        """已支付，正在向卖家发起报价…"""
    ),
    @Json(name = "p2p_sell_progress__create_trade_offer") val p2pSellProgressSetCookie: NoteTextConfig? = NoteTextConfig(
        """正在向买家发起报价…"""
    ),
    @Json(name = "p2p_sell_progress__query") val p2pSellProgressCreateTradeOffer: NoteTextConfig? = NoteTextConfig(
        """正在向买家发起报价…"""
    ),
    @Json(name = "p2p_rent_out_progress__create_trade_offer") val _p2pRentOutProgressSetCookie: NoteTextConfig? = null,
    @Json(name = "p2p_rent_out_progress__query") val _p2pRentOutProgressCreateTradeOffer: NoteTextConfig? = null,
    @Json(name = "p2p_rent_return_progress__create_trade_offer") val _p2pRentReturnProgressSetCookie: NoteTextConfig? = null,
    @Json(name = "p2p_rent_return_progress__query") val _p2pRentReturnProgressCreateTradeOffer: NoteTextConfig? = null,
    @Json(name = "p2p_rent_in_progress__create_trade_offer") val _p2pRentInProgressSetCookie: NoteTextConfig? = null,
    @Json(name = "p2p_rent_in_progress__query") val _p2pRentInProgressCreateTradeOffer: NoteTextConfig? = null,
    @Json(name = "p2p_buy_progress__success") val p2pBuyProgressSuccess: NoteTextConfig? = null,
    @Json(name = "trade_offer_uu_prompt") val tradeOfferUUPrompt: PromptTextConfig? = PromptTextConfig(
        type = "trade_offer_uu_prompt",
        content = """建议打开 UU 加速器加速 Steam 进行访问。<br>
<small><br></small>
<small><font color="#ff8000"><b>加速后返回 BUFF 处理报价，勿在 Steam App 中处理。<br>
务必核对对方信息，谨防诈骗！</b></font></small><br>
<small><br></small>
<small>如仍无法打开Steam页面，请<b>强行停止BUFF，重新加速UU，再打开 BUFF</b>处理报价。
""",
        delay = 3 * 60,
        negativeText = "不加速",
        positiveText = "加速 Steam",
        negativeType = PromptTextConfig.ButtonType.CANCEL.value,
    ),
    @Json(name = "steam_open_page_prompt") val steamOpenPagePrompt: PromptTextConfig? = PromptTextConfig(
        type = "steam_open_page_prompt",
        content = """近期国内无法直接访问 Steam, 建议打开 UU 加速器加速 Steam 进行访问。<br>
<small><br></small>
<font color="#909090"><small>如仍无法打开Steam页面，请<b>强行停止BUFF，重新加速UU，再打开 BUFF</b>。</font>""",
        delay = 3 * 60,
        negativeText = "不加速",
        positiveText = "加速 Steam",
        negativeType = PromptTextConfig.ButtonType.CANCEL.value,
    ),
    @Json(name = "bargaining_note") val bargainingNote: NoteTextConfig? = NoteTextConfig(
        """
                    <b>还价规则</b><br>
                    <small><small><br></small></small>
                    1. 还价价格不能低于饰品的最低出价；<br>
                    2. 还价将锁定出价金额，1小时后可以去「我的购买」->「我的还价」取消；<br>
                    3. 卖家接受还价并发起报价后，你需在24小时内接受该报价，否则<font color="#eea20e">扣除2%还价金额</font>给卖家作为补偿（仅限CS:GO卖家直发饰品）；<br>
                    4. 还价<font color="#eea20e">只可使用支付宝付款。</font>
                """,
        textColor = "#959595",
    ),
    @Json(name = "pay_note_bargain") val payMethodNote: NoteTextConfig? = NoteTextConfig(
        "余额-支付宝和余额-银行卡不可互通，具体差别可点击查看帮助文档",
        entry = Entry(
            Entry.Type.WEB.value,
            url = ApiUrlBuilder.build("/m/help#buff_wallet_faq"),
            title = "BUFF钱包答疑"
        )
    ),
    @Json(name = "api_key_note_more") val apiKeyNoteMore: String = "查看更多",
    @Json(name = "p2p_supply_prompt") val p2pSupplyPrompt: PromptTextConfig? = PromptTextConfig(
        type = "p2p_supply_prompt",
        content = "确认供应后，需在30分钟内发起报价（可重试）。供应失败则 3 日内不可供应求购。",
        negativeText = "取消",
        positiveText = "供应"
    ),
    @Json(name = "p2p_supply_prompt_v2") val p2pSupplyPromptV2: PromptTextConfig? = null,
    @Json(name = "p2p_buy_order_creation_note") val p2pBuyOrderCreationNote: NoteTextConfig? = NoteTextConfig(
        "1. 卖家供应发起报价后，你需在24小时内接受报价，否则<font color=\"#eea20e\">扣除2%求购金额</font>给卖家作为补偿<br>\n" +
            "2. 微信支付的求购订单，若30天内未被供应或买家主动终止，求购金额将原路退回"
    ),
    @Json(name = "agreement_and_privacy_policy") val userAgreementAndPrivacyPolicy: PromptTextConfig? = PromptTextConfig(
        content = """
            感谢您选择星辰BUFF。<br><br>
            我们非常重视您的个人信息和隐私保护。为了更好地保障您的个人权益，在使用我们的服务前，请务必打开链接并审慎阅读 <a href="https://market.example/static/help/user_agreement.html">《用户协议》</a> 、<a href="https://passport.example/agreement_game.shtml">《星辰集团隐私政策》</a> 和 <a href="https://market.example/static/help/privacy.html">《隐私政策说明》</a> 的全部内容，同意并接受全部条款后方可开始使用我们的服务。请您特别关注以下条款：<br>
            <br>
            1、《用户协议》订立于广州市天河区。如双方就该协议的内容或其执行发生任何争议（包括但不限于合同或者其他财产性权益纠纷），双方应友好协商解决；协商不成时，双方同意交由该协议订立地有管辖权的法院进行管辖并处理；<br><br>
            2、我们对您的个人信息的收集/保存使用对外提供保护等规则条款，以及您的用户权利等条款；<br><br>
            3、免除或者限制星辰公司责任的条款（该等条款通常含有“不承担责任”“免责”等词汇）、发生纠纷时适用的法律及管辖条款和其它限制用户权利的条款。
            """.trimIndent(),
        negativeText = "不同意",
        positiveText = "同意并继续",
        title = "用户协议与隐私政策",
    ),
    @Json(name = "agreement_and_privacy_policy_version") val userAgreementAndPrivacyPolicyVersion: Int = 1,
    @Json(name = "feedback_pending_single") val feedbackPendingSingle: PromptTextConfig? = PromptTextConfig(
        "feedback_pending_single",
        "当前仍有待客服处理的反馈，是否前往补充？",
        negativeText = "取消",
        positiveText = "前往查看"
    ),
    @Json(name = "feedback_pending_multiple") val feedbackPendingMultiple: PromptTextConfig? = PromptTextConfig(
        "feedback_pending_multiple",
        "当前仍有待客服处理的反馈，请耐心等候或前往补充。",
        positiveText = "OK"
    ),
    @Json(name = "trade_center_item_title") val tradeCenterItemTitle: String = "<b>↓↓注册时间记住了吗↓↓<b>",
    @Json(name = "bookmark_sell_order_announcement") val bookmarkSellOrderAnnouncement: NoteTextConfig? = null,
    @Json(name = "bookmark_sell_order_announcement_prompt") val bookmarkSellOrderAnnouncementPrompt: PromptTextConfig? = null,
    @Json(name = "withdraw_large_amount_prompt") val withdrawLargeAmountPrompt: PromptTextConfig? = PromptTextConfig(
        type = "withdraw_large_amount",
        title = "提现须知",
        content = "大额提现可用额度系统根据账户近期的出售记录自动调整，请以实际显示为准。",
        positiveText = "确定"
    ),
    @Json(name = "withdraw_large_fee_prompt") val withdrawLargeFeePrompt: PromptTextConfig? = PromptTextConfig(
        type = "withdraw_large_fee",
        title = "提现须知",
        content = "1.每日可提现金额请以页面实际显示为准。每1万元收取提现服务费50元，向上取整。\n" +
            " 2.可使用积分抵扣服务费；积分中心中兑换的提现券无法在大额提现中使用，请谅解。",
        positiveText = "确定"
    ),
    @Json(name = "withdraw_large_unavailable_alipay_amount_prompt") val withdrawLargeUnavailableAmountPrompt: PromptTextConfig? = PromptTextConfig(
        type = "withdraw_large_unavailable_alipay_amount",
        title = "支付宝不可提现余额说明",
        content = "信用卡/花呗充值的资金不可提现，但可用于购买饰品。",
        positiveText = "确定"
    ),
    @Json(name = "sticker_premium_rate_calc_desc") val _stickerPremiumRateCalcDesc: String? = null,
    @Json(name = "rent_prompt_text_configs") val rentPrompts: RentPromptTextConfigs? = null
) : UniqueIdentifiable {

    /**
     * The lowest app version the server still serves ("min_app_version"), and the prompt that asks
     * to update ("update_prompt"); [TextConfigJsonAdapter] sets both after building the config.
     */
    var minAppVersion: Int = 0

    // Both this and minAppVersion are declared in the class body, not the constructor, so they
    // take no part in the data class's equals, hashCode, toString or copy. An instance made by
    // copy() starts again at 0 and null for these two fields, and equal configs can differ here.
    var updatePrompt: PromptTextConfig? = null

    // Resolves a string from the current context, falling back to the application context.
    fun getResString(resId: Int): String {
        // The tracked context is tried first. When it returns null, the application context
        // answers instead, so this method can still produce a string.
        val activity = ActivityTracker.currentContext()
        // Asking the tracked context first means the string is resolved with that context's
        // configuration. An unknown resource ID makes Android's getString throw
        // Resources.NotFoundException rather than return null.
        return activity?.getString(resId) ?: AppContextHolder.appContext().getString(resId)
    }

    // Takes the server's "sticker_premium_rate_calc_desc" when it is present and non-null, and
    // otherwise the resource string. Nothing is cached, so the resource is looked up again on
    // every read.
    val stickerPremiumRateCalcDescOrDefault: String
        get() = _stickerPremiumRateCalcDesc ?: getResString(ResourceIds2.core_sticker_premium_rate_calc_desc)

    // Each OrDefault getter below follows one pattern. If the server value for its key is
    // non-null, the getter returns it unchanged. Otherwise it builds a new instance on every read,
    // with text resolved through getResString at that moment. This getter reads
    // "p2p_trade_rent_in_unknown_prompt", and its default sets delay to 0, like
    // p2pTradeUnknownPrompt.
    val p2pTradeRentInUnknownPromptOrDefault: PromptTextConfig
        get() = _p2pTradeRentInUnknownPrompt ?: PromptTextConfig(
            type = "p2p_trade_rent_in_unknown_prompt",
            content = getResString(ResourceIds2.core_rent_in_unknown_notice),
            positiveText = getResString(ResourceIds2.core_view_purchase_records),
            delay = 0,
        )

    // Reads the JSON key "p2p_trade_rent_prompt", which has no "in" although the property name
    // does, and the default's type string matches that key. This is the only rental default that
    // sets a positive button, a negative button and a toast together.
    val p2pTradeRentInPromptOrDefault: PromptTextConfig
        get() = _p2pTradeRentInPrompt ?: PromptTextConfig(
            type = "p2p_trade_rent_prompt",
            content = getResString(ResourceIds2.core_login_to_confirm_payment_content),
            positiveText = getResString(ResourceIds2.core_confirm_login),
            negativeText = getResString(ResourceIds2.core_cancel),
            delay = 0,
            toast = getResString(ResourceIds2.core_payment_confirmed_check_rental_progress),
        )

    // Reads "p2p_trade_rent_in_prompt_on_history". The default has the same shape as the built-in
    // p2pTradeBoughtPromptOnHistory: one positive button, delay 0 and a toast.
    val p2pTradeRentInPromptOnHistoryOrDefault: PromptTextConfig
        get() = _p2pTradeRentInPromptOnHistory ?: PromptTextConfig(
            type = "p2p_trade_rent_in_prompt_on_history",
            content = getResString(ResourceIds2.core_login_to_confirm_payment_content_2),
            positiveText = getResString(ResourceIds2.core_rent_in_on_history_positive_text),
            delay = 0,
            toast = getResString(ResourceIds2.core_payment_confirmed_login_steam),
        )

    // Reads "p2p_rent_in_progress__query", even though the property name ends in CreateTradeOffer.
    // The constructor pairs the buy and sell progress notes with their keys the same way. The
    // default passes only the first NoteTextConfig argument, so every other field takes
    // NoteTextConfig's own defaults.
    val p2pRentInProgressCreateTradeOfferOrDefault: NoteTextConfig
        get() = _p2pRentInProgressCreateTradeOffer ?: NoteTextConfig(
            getResString(ResourceIds2.core_sending_payment_notification_to_seller),
        )

    // Reads "p2p_rent_in_progress__create_trade_offer". The SetCookie name goes with the
    // create_trade_offer key, as it does for the buy and sell progress notes.
    val p2pRentInProgressSetCookieOrDefault: NoteTextConfig
        get() = _p2pRentInProgressSetCookie ?: NoteTextConfig(
            getResString(ResourceIds2.core_we_arranged_for_transaction),
        )

    // Reads "p2p_rent_out_initiated_trade_logged_in_prompt". The default passes no delay, so
    // PromptTextConfig's own default applies, as it does for
    // p2pSellerInitiatedTradeLoggedInPrompt. The login variant below sets delay to 0 explicitly.
    val p2pRentOutInitiatedTradeLoggedInPromptOrDefault: PromptTextConfig
        get() = _p2pRentOutInitiatedTradeLoggedInPrompt ?: PromptTextConfig(
            type = "p2p_rent_out_initiated_trade_logged_in_prompt",
            content = getResString(ResourceIds2.core_rental_asset_locked_waiting_for_payment),
            positiveText = getResString(ResourceIds2.core_check_settlement_progress),
        )

    // Reads "p2p_rent_out_initiated_trade_login_prompt". Its default uses delay 0 and a single
    // positive button, like the built-in p2pSellerInitiatedTradeLoginPrompt.
    val p2pRentOutInitiatedTradeLoginPromptOrDefault: PromptTextConfig
        get() = _p2pRentOutInitiatedTradeLoginPrompt ?: PromptTextConfig(
            type = "p2p_rent_out_initiated_trade_login_prompt",
            content = getResString(ResourceIds2.core_rental_asset_locked_need_to_deliver_for_payment),
            positiveText = getResString(ResourceIds2.core_deliver_for_payment),
            delay = 0,
        )

    // Reads "p2p_rent_out_progress__query" and falls back to a one-argument NoteTextConfig built
    // from a resource string.
    val p2pRentOutProgressCreateTradeOfferOrDefault: NoteTextConfig
        get() = _p2pRentOutProgressCreateTradeOffer ?: NoteTextConfig(
            getResString(ResourceIds2.core_sending_delivery_issue_capturing_note),
        )

    // Reads "p2p_rent_out_progress__create_trade_offer" and falls back to a one-argument
    // NoteTextConfig built from a resource string.
    val p2pRentOutProgressSetCookieOrDefault: NoteTextConfig
        get() = _p2pRentOutProgressSetCookie ?: NoteTextConfig(
            getResString(ResourceIds2.core_sending_settlement_notification_to_buyer),
        )

    // Reads "p2p_rent_return_initiated_trade_logged_in_prompt". As in the rent-out logged-in case,
    // no delay is passed, so PromptTextConfig's default is used.
    val p2pRentReturnInitiatedTradeLoggedInPromptOrDefault: PromptTextConfig
        get() = _p2pRentReturnInitiatedTradeLoggedInPrompt ?: PromptTextConfig(
            type = "p2p_rent_return_initiated_trade_logged_in_prompt",
            content = getResString(ResourceIds2.core_rental_asset_locked_waiting_for_return),
            positiveText = getResString(ResourceIds2.core_check_compensation_progress),
        )

    // Reads "p2p_rent_return_initiated_trade_login_prompt". Like the other login variants, its
    // default sets delay to 0.
    val p2pRentReturnInitiatedTradeLoginPromptOrDefault: PromptTextConfig
        get() = _p2pRentReturnInitiatedTradeLoginPrompt ?: PromptTextConfig(
            type = "p2p_rent_return_initiated_trade_login_prompt",
            content = getResString(ResourceIds2.core_rental_asset_locked_need_to_deliver_for_return),
            positiveText = getResString(ResourceIds2.core_return_assets),
            delay = 0,
        )

    // Reads "p2p_rent_return_progress__query", following the same query-to-CreateTradeOffer
    // pairing as the other progress notes.
    val p2pRentReturnProgressCreateTradeOfferOrDefault: NoteTextConfig
        get() = _p2pRentReturnProgressCreateTradeOffer ?: NoteTextConfig(
            getResString(ResourceIds2.core_sending_rental_deposit_return_notification_to_buyer),
        )

    // Reads "p2p_rent_return_progress__create_trade_offer", following the same
    // create_trade_offer-to-SetCookie pairing as the other progress notes.
    val p2pRentReturnProgressSetCookieOrDefault: NoteTextConfig
        get() = _p2pRentReturnProgressSetCookie ?: NoteTextConfig(
            getResString(ResourceIds2.core_sending_return_issue_capturing_note),
        )

    // Returns true for every instance, whatever its fields hold, so a check through
    // UniqueIdentifiable never rejects a parsed TextConfig.
    override fun isValid(): Boolean = true

    // Looks up the confirmation for PersistentConfig.currentGame at call time, so the same config
    // can give different results once the current game changes. The confirmed branch never returns
    // null. The other branch returns whatever the caller passed in, and that can be null. For
    // example, a confirmed user with no "p2p_supply_prompt_v2" in the JSON gets
    // createDefaultSupplyPrompt(context).
    fun selectSupplyPrompt(
        noPermissionPromptTextConfig: PromptTextConfig?,
        context: Context
    ): PromptTextConfig? = if (UserInfoConfigStore.isBillOrderConfirmedForGame(PersistentConfig.currentGame)) {
        // The server's "p2p_supply_prompt_v2" takes priority. When it is absent or null, a new
        // default is built from the caller's context on each call.
        p2pSupplyPromptV2 ?: createDefaultSupplyPrompt(context)
    } else {
        // Returned unchanged. This branch never reads p2pSupplyPromptV2 or any other field of this
        // config.
        noPermissionPromptTextConfig
    }

    // Resolves its strings through the context passed in, not through getResString, so they follow
    // the caller's context configuration. The type string "p2p_supply_prompt" matches the built-in
    // p2pSupplyPrompt, and delay 86400 equals the 24 * 3600 that p2pSellPrompt uses.
    fun createDefaultSupplyPrompt(context: Context): PromptTextConfig = PromptTextConfig(
        type = "p2p_supply_prompt",
        title = context.getString(ResourceIds2.core_supply_prompt_title),
        content = context.getString(ResourceIds2.core_after_supply_confirmation_your_purchase_will_expire_after_24_hours),
        positiveText = context.getString(ResourceIds2.core_supply),
        negativeText = context.getString(ResourceIds2.core_dialog_content_positive_cancel),
        delay = 86400
    )

}
