/*
 * Builds a GET request for announcement info whose query carries only the filters actually
 * supplied, so the no-argument form sends no parameters.
 */
package announcement

import app.endpoints.ApiEndpoints

import com.netease.buff.announcement.response.AnnouncementResponse
import com.netease.buff.core.network.ApiRequest

import http.NameValuePair

class AnnouncementListRequest(
    goodsId: String? = null,
    announcementType: String? = null
): ApiRequest<AnnouncementResponse>(
    Method.GET,
    ApiEndpoints.announcementInfo(),
    params(goodsId, announcementType)
) {
    companion object {
        private fun params(goodsId: String?, announcementType: String?): Array<NameValuePair> {
            val list = mutableListOf<NameValuePair>()
            // isNullOrEmpty drops an empty string the same way as null, so passing "" for goodsId
            // gives the same request as leaving it out.
            if (!goodsId.isNullOrEmpty()) {
                list.add(NameValuePair("goods_id", goodsId))
            }
            if (!announcementType.isNullOrEmpty()) {
                list.add(NameValuePair("announcement_type", announcementType))
            }
            return list.toTypedArray()
        }
    }
}
