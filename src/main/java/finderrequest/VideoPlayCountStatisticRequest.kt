package finderrequest

import app.news.NewsUrls
import com.netease.buff.core.model.BasicJsonResponse
import com.netease.buff.core.network.ApiRequest
import ui.dialog.FormEncoder

/** Counts one play of the video of the snippet [newsId]. */
class VideoPlayCountStatisticRequest(newsId: String) : ApiRequest<BasicJsonResponse>(
    Method.POST, NewsUrls.videoPlayUrl(), null, FormEncoder.toJson(mapOf("id" to newsId)).toByteArray()
)
