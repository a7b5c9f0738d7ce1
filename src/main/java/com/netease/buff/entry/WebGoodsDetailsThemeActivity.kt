package com.netease.buff.entry

/**
 * The web page screen for goods details ([WebActivity.Theme.GOODS_DETAILS]). It is the same
 * screen as [WebActivity], declared apart so that it gets its own (dark toolbar) theme.
 */
class WebGoodsDetailsThemeActivity : WebActivity()
