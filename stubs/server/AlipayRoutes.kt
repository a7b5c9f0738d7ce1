/*
 * Stand-in for the app's API server: what it does with Alipay for the signed-in user. Real-name
 * identification through Alipay's Zhima certification (`/api/asset/zhima_cert/`, asked after at
 * `.../query/`), and the withholding agreement (`/api/asset/alipay/agreement/bind/` starts a signing
 * order, `.../info/` tells the agreement's state). Certifying and signing happen in the Alipay app,
 * outside: only a test records them, with [ServerState.certifyAtAlipay] and
 * [ServerState.signWithholdAtAlipay].
 */
package server

import java.util.WeakHashMap

/** A Zhima certification of [userId] under [realName] and [idCard]; [certified] once done in Alipay. */
class ZhimaCert(val id: String, val userId: String, val realName: String, val idCard: String, var certified: Boolean = false)

/** The withholding agreement of a user: [signOrderId] waits to be signed in Alipay; [logonId] once signed. */
class WithholdAgreement(var signOrderId: String? = null, var logonId: String? = null, var signedAt: Long? = null) {
    val signed: Boolean get() = logonId != null
}

private class AlipayBook {
    val certs = mutableListOf<ZhimaCert>()
    val agreements = HashMap<String, WithholdAgreement>()
    /** The signing orders the user signed in Alipay, with the account that signed. */
    val signedOrders = HashMap<String, String>()
}

private val alipayOfState = WeakHashMap<ServerState, AlipayBook>()

private val ServerState.alipayBook: AlipayBook
    get() = synchronized(alipayOfState) { alipayOfState.getOrPut(this) { AlipayBook() } }

/** The Zhima certifications asked for on this server, oldest first. */
val ServerState.zhimaCerts: MutableList<ZhimaCert>
    get() = alipayBook.certs

/** The withholding agreement of [userId]. */
fun ServerState.withholdAgreementOf(userId: String): WithholdAgreement = alipayBook.agreements.getOrPut(userId) { WithholdAgreement() }

/** What the Alipay app does when the user finishes the certification [certId] there. */
fun ServerState.certifyAtAlipay(certId: String) {
    zhimaCerts.first { it.id == certId }.certified = true
}

/** What the Alipay app does when the Alipay account [logonId] signs the order [orderId] there. */
fun ServerState.signWithholdAtAlipay(orderId: String, logonId: String) {
    alipayBook.signedOrders[orderId] = logonId
}

object AlipayRoutes {

    fun installAlipay(table: RouteTable) {
        table.post("/api/asset/zhima_cert/", signedIn { call, state, user ->
            val name = call.param("realname")?.trim().orEmpty()
            val idCard = call.param("id_card")?.trim().orEmpty()
            when {
                user.realName != null -> Answers.invalidArgument("The identity is already verified")
                name.isEmpty() -> Answers.invalidArgument("Enter the real name")
                idCard.length != 18 -> Answers.invalidArgument("Invalid ID card number")
                else -> {
                    val cert = ZhimaCert(state.newId("ZC"), user.id, name, idCard)
                    state.zhimaCerts += cert
                    Answers.ok(linkedMapOf(
                        "zhima_cert_id" to cert.id, "cert_id" to cert.id,
                        "cert_url" to "alipays://platformapi/startapp?appId=zhima&cert_id=${cert.id}", "version" to "V2",
                    ))
                }
            }
        })
        // The server asks Alipay whether the user certified; a certified identity becomes the user's real name.
        table.get("/api/asset/zhima_cert/query/", signedIn { call, state, user ->
            val cert = state.zhimaCerts.firstOrNull { it.id == call.param("zhima_cert_id") && it.userId == user.id }
                ?: return@signedIn Answers.invalidArgument("No such certification")
            if (cert.certified) user.realName = cert.realName
            Answers.ok(linkedMapOf("state" to if (cert.certified) "2" else "1"))
        })
        table.post("/api/asset/alipay/agreement/bind/", signedIn { _, state, user ->
            val agreement = state.withholdAgreementOf(user.id)
            if (agreement.signed) return@signedIn Answers.invalidArgument("The agreement is already signed")
            val orderId = state.newId("AW")
            agreement.signOrderId = orderId
            Answers.ok(linkedMapOf("order_id" to orderId, "url" to "alipays://platformapi/startapp?appId=withhold&order_id=$orderId"))
        })
        // The server asks Alipay whether the waiting order was signed.
        table.get("/api/asset/alipay/agreement/info/", signedIn { _, state, user ->
            val agreement = state.withholdAgreementOf(user.id)
            val order = agreement.signOrderId
            val signedBy = order?.let { state.alipayBook.signedOrders.remove(it) }
            if (signedBy != null) {
                agreement.logonId = signedBy
                agreement.signedAt = ServerState.now()
                agreement.signOrderId = null
            }
            val stateName = when {
                agreement.signed -> "success"
                agreement.signOrderId != null -> "pending"
                else -> "init"
            }
            Answers.ok(linkedMapOf(
                "state" to stateName,
                "state_text" to when (stateName) {
                    "success" -> "Signed"
                    "pending" -> "Waiting for signing in Alipay"
                    else -> "Not signed"
                },
                "alipay_logon_id" to agreement.logonId,
                "alipay_account" to agreement.logonId,
                "sign_time" to agreement.signedAt?.toString(),
            ))
        })
    }
}
