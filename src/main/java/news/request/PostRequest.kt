/*
 * Creates a blog post with a POST form body and no query parameters.
 */
package news.request

import app.news.NewsUrls
import com.netease.buff.core.AppContext
import com.netease.buff.core.model.BasicJsonResponse
import com.netease.buff.core.network.ApiRequest
import ui.dialog.FormEncoder

internal class PostRequest(pictureUrls: List<String>, content: String, goodsIds: List<String>)
    : ApiRequest<BasicJsonResponse>(Method.POST, url = NewsUrls.createBlogUrl(), params = null, body = encodeBody(pictureUrls, content, goodsIds)) {

    companion object {
        /**
         * The game is read from AppContext.currentGame when the request is built. An empty picture
         * or goods list leaves out its key. For example, ids ["1","2"] become goods_ids=1,2.
         */
        private fun encodeBody(pictureUrls: List<String>, content: String, goodsIds: List<String>): ByteArray {
            val params = mutableMapOf("game" to AppContext.currentGame, "content" to content)
            if (pictureUrls.isNotEmpty()) params["icon_url"] = pictureUrls.joinToString(",")
            if (goodsIds.isNotEmpty()) params["goods_ids"] = goodsIds.joinToString(",")
            return FormEncoder.encode(params).toByteArray()
        }
    }
}
