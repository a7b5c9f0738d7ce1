/*
 * Fetches the user's membership benefits with one GET and exposes them as a single list plus a
 * PageInfo that describes one page, so list screens treat the answer as their only page.
 */
package app.benefits.request

import api.BaseResponse
import app.paging.PageInfo
import com.netease.buff.core.ApiUrlBuilder
import com.netease.buff.core.network.ApiRequest
import com.netease.buff.points_coupons.model.Benefit
import com.squareup.moshi.Json

/** The membership benefits, owned and not, all in one answer. */
class MyBenefitsRequest : ApiRequest<MyBenefitsRequest.MyBenefitsResponse>(
    Method.GET,
    ApiUrlBuilder.url("/account/api/benefit/my")
) {

    class MyBenefitsResponse(@Json(name = "data") val data: Data) : BaseResponse() {

        /**
         * items defaults to empty, so a missing field yields no benefits and still one page.
         */
        data class Data(@Json(name = "items") val items: List<Benefit> = emptyList())

        val benefits: List<Benefit>
            get() = data.items

        /** Everything comes as one page. */
        val pageInfo: PageInfo
            get() = PageInfo(data.items.size, 1, 1)
    }
}
