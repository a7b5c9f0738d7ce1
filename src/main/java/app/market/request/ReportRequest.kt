/*
 * Submits a report by POSTing a form body of report type, target id, sort and an optional detail.
 */
package app.market.request

import app.endpoints.ApiEndpoints
import ui.dialog.FormEncoder
import com.netease.buff.core.network.ApiRequest
import com.netease.buff.market.network.response.ReportResponse

class ReportRequest(reportType: String, typeId: String, reportSort: String, detail: String?) : ApiRequest<ReportResponse>(Method.POST, ApiEndpoints.report(), body = encodeBody(reportType, typeId, reportSort, detail)) {

    companion object {

        /**
         * mutableMapOf keeps insertion order, so fields are encoded in the order put. When detail
         * is null it is left out entirely, and only three fields are sent.
         */
        fun encodeBody(reportType: String, typeId: String, reportSort: String, detail: String?) = FormEncoder.encode(mutableMapOf<String, String>().apply {
            put("report_type", reportType)
            put("type_id", typeId)
            put("report_sort", reportSort)
            if (detail != null) put("detail", detail)
        }).toByteArray()

    }

}
