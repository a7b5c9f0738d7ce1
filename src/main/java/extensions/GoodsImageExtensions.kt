package extensions

import android.widget.ImageView
import app.game.GameConfig
import com.netease.buff.market.model.AssetInfo

/** Shows the goods image at [url] of the asset [assetInfo] of game [appId]. */
fun ImageView.setGoodsImage(url: String?, appId: String?, assetInfo: AssetInfo?) {
    loadImage(url, game = appId?.let { GameConfig.findGameName(it) })
}

/** Same as [setGoodsImage]. */
fun ImageView.loadGoodsIcon(url: String?, appId: String?, assetInfo: AssetInfo?) = setGoodsImage(url, appId, assetInfo)
