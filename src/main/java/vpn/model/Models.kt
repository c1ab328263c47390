package vpn.model

import org.json.JSONObject

import vpn.json.optStringOrNull

/** The server's view of a mobile VPN session, as redeem, start and status answer it. */
class ConnectResult(
    val id: String,
    val status: String,
    val portal: Portal?,
) {
    /**
     * url is null when the key is missing or JSON null.
     */
    class Portal(val url: String?)

    companion object {
        /**
         * A missing "id" or "status" throws JSONException. "portal" is optional and gives null
         * when absent.
         */
        fun fromJson(json: JSONObject): ConnectResult =
            ConnectResult(
                id = json.getString("id"),
                status = json.getString("status"),
                portal = json.optJSONObject("portal")?.let { Portal(it.optStringOrNull("url")) },
            )
    }
}

/**
 * Pairs the server's session view with the profile the session calls need.
 */
data class SessionStartResult(val session: ConnectResult, val profile: Profile)

/** What a redeemed handoff leaves the app: session calls put [sessionId] in their paths and send [sessionToken]. */
data class Profile(
    val sessionId: String,
    val sessionToken: String,
    val websocketUrl: String,
    val portalUrl: String,
    val portalReturnUrl: String,
)

data class ConnectionConfig(
    val configVersion: Int,
    val sessionId: String,
    val connectionId: Long,
    val edgeSessionId: String?,
    val edgeGeneration: Long,
    val networkInfo: NetworkInfo,
    val tunnelAddress: TunnelAddress,
    val peerAddresses: List<PeerAddress>,
    val relay: RelayEndpoint,
)

/** The n3n overlay settings. */
data class NetworkInfo(
    val superNodes: List<String>,
    val community: String,
    val key: String,
    val preferredTransport: String,
    val fallbackTransport: String,
    val transportOrder: List<String>,
)

data class TunnelAddress(val address: String, val netMask: String, val mtu: Int, val prefixLength: Int)

data class PeerAddress(val ip: String, val mask: String, val source: String, val interfaceName: String?)

data class RelayEndpoint(val host: String, val port: Int, val secure: Boolean, val path: String, val auth: ServerAuth)

/**
 * Either may be null.
 */
data class ServerAuth(val caCertificatePem: String?, val certificateSha256: String?)

/** The connection states the app reports; [value] is the wire name. */
enum class ConnectionState(val value: String) {
    /**
     * The only state the app reports, sent once a session starts.
     */
    CONNECTED("connected"),
}
