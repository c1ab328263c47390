/*
 * Wraps a mobile VPN REST service. A ticket is redeemed for a session and a Profile, and calls
 * that take a Profile then fetch the tunnel configuration, start the session, report status and
 * delete it. Every public call passes through request, which moves the blocking HTTP work onto the
 * IO dispatcher. It then goes to performRequest, which joins baseUrl and a path, attaches the
 * profile's bearer token when one is given, and parses the reply as JSON. The profile's session id
 * forms the later paths, and a non-2xx reply surfaces as an IOException.
 */
package vpn.session

import java.io.IOException
import java.util.concurrent.TimeUnit

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

import vpn.model.ConnectResult
import vpn.model.ConnectionConfig
import vpn.model.ConnectionState
import vpn.model.NetworkInfo
import vpn.model.PeerAddress
import vpn.model.Profile
import vpn.model.RelayEndpoint
import vpn.model.ServerAuth
import vpn.model.SessionStartResult
import vpn.model.TunnelAddress

import vpn.json.optStringOrNull
import vpn.json.toStringList

import org.json.JSONObject

internal class MobileVpnApi(
    private val portalUrl: String,
    private val baseUrl: String = "https://rest.portal.company.example/mobile-vpn",
) {
    /**
     * One client serves every call; the call timeout caps the whole exchange at 30 seconds, even
     * when connecting and reading each stay within their own limits.
     */
    private val httpClient = OkHttpClient.Builder()
        .connectTimeout(12, TimeUnit.SECONDS)
        .readTimeout(20, TimeUnit.SECONDS)
        .callTimeout(30, TimeUnit.SECONDS)
        .build()
    private val jsonMediaType = "application/json; charset=utf-8".toMediaType()

    /**
     * Sent with no session, so no Authorization header goes out. The reply must carry session,
     * sessionToken and websocketUrl, or getJSONObject and getString throw JSONException.
     */
    suspend fun redeemHandoff(
        ticket: String,
        appVersion: String,
        installationId: String,
        portalReturnUrl: String?,
    ): SessionStartResult {
        val response =
            request(
                path = "handoffs/redeem",
                method = "POST",
                body =
                    JSONObject()
                        .put("ticket", ticket)
                        .put("platform", "android")
                        .put("appVersion", appVersion)
                        .put("installationId", installationId),
                authenticated = false,
            )
        val session = ConnectResult.fromJson(response.getJSONObject("session"))
        val sessionId = session.id
        val sessionToken = response.getString("sessionToken")
        val websocketUrl = response.getString("websocketUrl")
        // The portal URL reported by the session takes precedence over the one this client was
        // built with.
        val portalBase = session.portal?.url ?: portalUrl
        // A blank return URL from the server falls back to the caller's, then to the default portal.
        val returnTarget =
            response.optString("portalReturnUrl")
                .takeIf(String::isNotBlank)
                ?: portalReturnUrl
                ?: "https://portal.company.example/"
        // The profile keeps the session's id, which later requests put into their paths.
        return SessionStartResult(
            session = session,
            profile = Profile(sessionId, sessionToken, websocketUrl, portalBase, returnTarget),
        )
    }

    suspend fun fetchConfig(profile: Profile): ConnectionConfig {
        val response =
            request(
                path = "sessions/${profile.sessionId}/config",
                method = "GET",
                authenticated = false,
                session = profile,
            )
        // Only versions 1 and 2 pass; any other value fails with IllegalArgumentException before
        // the transport version or any other block is read.
        val version = response.getInt("configVersion")
        require(version == 1 || version == 2) { "Unsupported mobile VPN configuration" }

        val n3n = response.getJSONObject("n3n")
        require(n3n.getString("version") == "n3n-v3") {
            "Unsupported mobile VPN transport"
        }

        val overlay = response.getJSONObject("overlay")
        val relay = response.getJSONObject("runtime")
        // A missing tls block becomes an empty object, so both ServerAuth fields come out null
        // instead of the parse failing.
        val tls = relay.optJSONObject("tls") ?: JSONObject()
        val sessionId = response.getString("sessionId")
        val connectionId = response.getLong("connectionId")
        val edgeSessionId = response.optStringOrNull("edgeSessionId")

        // A reply without edgeGeneration is treated as generation 1.
        val edgeGeneration = response.optLong("edgeGeneration", 1L)

        // A missing mtu defaults to 1290, and a missing routes array yields no peer addresses.
        // Required fields such as overlay address, runtime host or route ip throw JSONException
        // when absent.
        val config =
            ConnectionConfig(
                configVersion = version,
                sessionId = sessionId,
                connectionId = connectionId,
                edgeSessionId = edgeSessionId,
                edgeGeneration = edgeGeneration,
                networkInfo = NetworkInfo(
                    superNodes = n3n.getJSONArray("supernodeUrls").toStringList(),
                    community = n3n.getString("community"),
                    key = n3n.getString("key"),
                    preferredTransport = n3n.optString("preferredTransport", "udp-p2p"),
                    fallbackTransport = n3n.optString("fallbackTransport", "tcp-relay"),
                    // Unsupported transports are dropped; adaptive UDP is used when none remain.
                    transportOrder = n3n.optJSONArray("transportOrder")
                        ?.toStringList()
                        .orEmpty()
                        .filter {
                            // For example, ["tcp-relay", "quic", "tcp-relay"] becomes
                            // ["tcp-relay"], while a missing array or one holding only unknown
                            // names becomes ["udp-adaptive"].
                            it in setOf(
                                "udp-adaptive",
                                "udp-p2p",
                                "udp-relay",
                                "tcp-relay",
                            )
                        }
                        .distinct()
                        .ifEmpty { listOf("udp-adaptive") },
                ),
                tunnelAddress = TunnelAddress(
                    address = overlay.getString("address"),
                    netMask = overlay.getString("netMask"),
                    mtu = overlay.optInt("mtu", 1290),
                    prefixLength = overlay.getInt("prefixLength"),
                ),
                peerAddresses =
                    response.optJSONArray("routes")
                        ?.let { routes -> List(routes.length(), routes::getJSONObject) }
                        .orEmpty()
                        .map { route ->
                        PeerAddress(
                            ip = route.getString("ip"),
                            mask = route.getString("mask"),
                            source = route.optString("source"),
                            interfaceName = route.optStringOrNull("interfaceName"),
                        )
                    },
                relay = RelayEndpoint(
                    host = relay.getString("host"),
                    port = relay.getInt("port"),
                    secure = relay.optBoolean("secure", true),
                    path = relay.getString("path"),
                    auth = ServerAuth(
                        caCertificatePem = tls.optStringOrNull("caCertificatePem"),
                        certificateSha256 = tls.optStringOrNull("certificateSha256"),
                    ),
                ),
            )
        // Checked only after the whole reply is parsed, so a well-formed configuration for a
        // different session is still rejected with IllegalArgumentException.
        require(config.sessionId == profile.sessionId) {
            "Mobile VPN configuration session mismatch"
        }
        return config
    }

    /**
     * The empty JSON object is still sent as the body, because OkHttp refuses a POST request that
     * has no body.
     */
    suspend fun startSession(profile: Profile): ConnectResult {
        val response =
            request(
                path = "sessions/${profile.sessionId}/start",
                method = "POST",
                body = JSONObject(),
                session = profile,
                authenticated = false,
            )
        return ConnectResult.fromJson(response.getJSONObject("session"))
    }

    suspend fun putStatus(
        profile: Profile,
        state: ConnectionState,
        transport: String? = null,
        quality: String? = null,
        latencyMs: Long? = null,
        errorCode: String? = null,
        errorMessage: String? = null,
    ): ConnectResult {
        // Absent optional values are written as explicit JSON nulls, so every key is present in
        // the body whether or not the caller supplied it.
        val response =
            request(
                path = "sessions/${profile.sessionId}/status",
                method = "PUT",
                body =
                    JSONObject()
                        .put("status", state.value)
                        .put("transport", transport ?: JSONObject.NULL)
                        .put("quality", quality ?: JSONObject.NULL)
                        .put("latencyMs", latencyMs ?: JSONObject.NULL)
                        .put("errorCode", errorCode ?: JSONObject.NULL)
                        .put("errorMessage", errorMessage ?: JSONObject.NULL),
                session = profile,
                authenticated = false,
            )
        return ConnectResult.fromJson(response.getJSONObject("session"))
    }

    /**
     * Marked authenticated, which is satisfied because the profile is always passed. The server's
     * reply is discarded and the function returns Unit.
     */
    suspend fun endSession(profile: Profile) =
        Unit.also {
            request(
                path = "sessions/${profile.sessionId}",
                method = "DELETE",
                authenticated = true,
                session = profile,
            )
        }

    /**
     * OkHttp's execute blocks the calling thread, so the exchange runs on the IO dispatcher and
     * callers may suspend from any context.
     */
    private suspend fun request(
        path: String,
        method: String,
        body: JSONObject? = null,
        session: Profile? = null,
        authenticated: Boolean = true,
    ): JSONObject = withContext(Dispatchers.IO) { performRequest(path, session, body, method, authenticated) }

    /**
     * A given session sends its token, whether or not the call is marked authenticated; an
     * authenticated call without a session is a caller error.
     */
    private fun performRequest(
        path: String,
        session: Profile?,
        body: JSONObject?,
        method: String,
        authenticated: Boolean,
    ): JSONObject {
        // This fails with IllegalArgumentException before any network work starts.
        if (authenticated) requireNotNull(session) { "Authenticated mobile VPN request without a session" }
        // The path is appended after a slash, so paths must not begin with one. GET and DELETE
        // calls pass a null body here.
        val builder = Request.Builder()
            .url("$baseUrl/$path")
            .method(method, body?.toString()?.toRequestBody(jsonMediaType))
        session?.let { builder.header("Authorization", "Bearer ${it.sessionToken}") }
        httpClient.newCall(builder.build()).execute().use { response ->
            val text = response.body?.string().orEmpty()
            if (!response.isSuccessful) {
                // The server explains a refusal in a JSON "message"; anything else is passed on as it came.
                val message = runCatching { JSONObject(text).optString("message") }
                    .getOrNull()
                    ?.takeIf(String::isNotBlank)
                    ?: text
                // For example, a 403 whose body is {"message":"Session expired"} becomes "Mobile
                // VPN request failed with HTTP 403: Session expired". A blank body leaves the
                // message empty.
                throw IOException("Mobile VPN request failed with HTTP ${response.code}: $message")
            }
            // An empty successful reply becomes an empty object, so callers that read required
            // keys from it throw JSONException. endSession ignores the reply entirely.
            return if (text.isBlank()) JSONObject() else JSONObject(text)
        }
    }
}
