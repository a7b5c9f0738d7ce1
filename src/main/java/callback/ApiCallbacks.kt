package callback

import web.bridge.InspectionContract
import web.bridge.WebViewContract

/**
 * What the owner of a web page lends the JS bridge ([client.ApiClient]): the page's screen, for
 * the apis that act on it, and the cloud-inspection screen, for the inspection api. An owner that
 * lends nothing keeps the defaults, and the page can call no api.
 */
interface ApiCallbacks {

    /** The screen of the web page; null when there is none. */
    fun webViewContract(): WebViewContract? = null

    /** The cloud-inspection screen; null outside it. */
    fun inspectionContract(): InspectionContract? = null
}
