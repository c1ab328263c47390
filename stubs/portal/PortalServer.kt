// Stand-in for the company portal's mobile VPN REST service: the five calls under /mobile-vpn/ on 127.0.0.1.
package portal

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicLong
import org.json.JSONArray
import org.json.JSONObject

/**
 * Tickets are one-time; each redeemed ticket becomes a session with its own token. The settings
 * shape the configuration it answers; a null setting leaves its key out.
 */
class PortalServer(
    val portalUrl: String? = "https://portal.company.example/vpn",
    val portalReturnUrl: String = "https://portal.company.example/vpn/return",
    private val configVersion: Int = 2,
    private val n3nVersion: String = "n3n-v3",
    private val transportOrder: List<String>? = listOf("udp-p2p", "tcp-relay"),
    private val mtu: Int? = 1380,
    private val edgeGeneration: Long? = 2L,
    private val certificateSha256: String? = "9f2c4e1a7b3d5f60",
    private val configSessionId: String? = null,
) : AutoCloseable {
    class Session(val id: String, val token: String, val connectionId: Long, val websocketUrl: String) {
        val statuses: MutableList<String> = CopyOnWriteArrayList(listOf("redeemed"))
        val status get() = statuses.last()

        @Volatile var report: JSONObject? = null
    }

    private class Refusal(val code: Int, message: String) : Exception(message)

    private val tickets = ConcurrentHashMap.newKeySet<String>()
    private val sessions = ConcurrentHashMap<String, Session>()
    private val connections = AtomicLong()
    private val server =
        HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/mobile-vpn/", ::handle)
            start()
        }
    val url = "http://127.0.0.1:${server.address.port}/mobile-vpn"

    fun issueTicket(): String = UUID.randomUUID().toString().also(tickets::add)

    fun session(id: String): Session = sessions.getValue(id)

    override fun close() = server.stop(0)

    private fun handle(exchange: HttpExchange) {
        val (code, answer) =
            try {
                val parts = exchange.requestURI.path.removePrefix("/mobile-vpn/").split("/")
                val answer = route(exchange, exchange.requestMethod, parts)
                (if (answer == null) 204 else 200) to answer
            } catch (refusal: Refusal) {
                refusal.code to JSONObject().put("message", refusal.message)
            }
        val bytes = answer?.toString()?.toByteArray() ?: ByteArray(0)
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(code, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    private fun route(exchange: HttpExchange, method: String, parts: List<String>): JSONObject? {
        fun body() = JSONObject(exchange.requestBody.readBytes().decodeToString())
        if (method == "POST" && parts == listOf("handoffs", "redeem")) return redeem(body())
        if (parts.size !in 2..3 || parts[0] != "sessions") throw Refusal(404, "No such call")
        val session = authorize(parts[1], exchange.requestHeaders.getFirst("Authorization"))
        return when (method to parts.getOrNull(2)) {
            "GET" to "config" -> config(session)
            "POST" to "start" -> record(session, "started")
            "PUT" to "status" -> body().let { session.report = it; record(session, it.getString("status")) }
            "DELETE" to null -> {
                record(session, "ended")
                null
            }
            else -> throw Refusal(405, "Method not allowed")
        }
    }

    private fun redeem(request: JSONObject): JSONObject {
        if (!tickets.remove(request.optString("ticket"))) throw Refusal(403, "Handoff ticket is unknown or already used")
        val id = "s-" + UUID.randomUUID().toString().take(8)
        val session = Session(id, UUID.randomUUID().toString(), connections.incrementAndGet(), "wss://relay.company.example/mobile-vpn/$id")
        sessions[id] = session
        return JSONObject()
            .put("session", sessionJson(session))
            .put("sessionToken", session.token)
            .put("websocketUrl", session.websocketUrl)
            .put("portalReturnUrl", portalReturnUrl)
    }

    private fun authorize(id: String, authorization: String?): Session {
        val session = sessions[id] ?: throw Refusal(404, "Unknown session")
        if (authorization != "Bearer ${session.token}") throw Refusal(401, "Invalid session token")
        if (session.status == "ended") throw Refusal(410, "Session has ended")
        return session
    }

    private fun record(session: Session, status: String): JSONObject {
        session.statuses += status
        return JSONObject().put("session", sessionJson(session))
    }

    private fun sessionJson(session: Session) =
        JSONObject()
            .put("id", session.id)
            .put("status", session.status)
            .putOpt("portal", portalUrl?.let { JSONObject().put("url", it) })

    private fun config(session: Session) =
        JSONObject()
            .put("configVersion", configVersion)
            .put("sessionId", configSessionId ?: session.id)
            .put("connectionId", session.connectionId)
            .putOpt("edgeSessionId", edgeGeneration?.let { "edge-${session.id}" })
            .putOpt("edgeGeneration", edgeGeneration)
            .put(
                "n3n",
                JSONObject()
                    .put("version", n3nVersion)
                    .put("supernodeUrls", JSONArray(listOf("supernode.company.example:7654")))
                    .put("community", "company-vpn")
                    .put("key", "community-key-${session.connectionId}")
                    .putOpt("transportOrder", transportOrder?.let(::JSONArray)),
            )
            .put(
                "overlay",
                JSONObject()
                    .put("address", "10.77.0.${session.connectionId + 1}")
                    .put("netMask", "255.255.255.0")
                    .putOpt("mtu", mtu)
                    .put("prefixLength", 24),
            )
            .put(
                "runtime",
                JSONObject()
                    .put("host", "relay.company.example")
                    .put("port", 443)
                    .put("path", "/n3n")
                    .putOpt("tls", certificateSha256?.let { JSONObject().put("certificateSha256", it) }),
            )
            .put("routes", JSONArray().put(JSONObject().put("ip", "10.77.0.0").put("mask", "255.255.255.0").put("source", "portal")))
}
