/*
 * Calls MobileVpnApi directly against PortalServer instances, running each suspend call in
 * runBlocking and checking results against what the server recorded through session(). The flow is
 * issueTicket, then redeemHandoff, which yields a Profile, and that Profile is what fetchConfig,
 * startSession, putStatus and endSession take. Refusals from the server arrive as IOException
 * carrying the HTTP status and message. Config the client will not accept fails as
 * IllegalArgumentException instead. Each server made through server() is tracked and closed after
 * the test.
 */
package vpn.session

import java.io.IOException

import kotlinx.coroutines.runBlocking

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test

import portal.PortalServer
import vpn.model.ConnectionConfig
import vpn.model.ConnectionState
import vpn.model.NetworkInfo
import vpn.model.PeerAddress
import vpn.model.Profile
import vpn.model.RelayEndpoint
import vpn.model.ServerAuth
import vpn.model.TunnelAddress

class MobileVpnApiTest {
    /**
     * Passed as the API's first argument; test redeemFallsBackForPortalAndReturnUrls shows it
     * becomes the profile's portalUrl when the server sends none.
     */
    private val launchPortal = "https://portal.test/launch"
    /**
     * Every server goes here, including those built inside configFrom, so stopServers closes them
     * even when a test throws.
     */
    private val servers = mutableListOf<PortalServer>()

    @After
    fun stopServers() = servers.forEach(PortalServer::close)

    /**
     * The default builds a fresh server; a given one is only registered.
     */
    private fun server(server: PortalServer = PortalServer()) = server.also(servers::add)

    private fun PortalServer.api() = MobileVpnApi(launchPortal, baseUrl = url)

    /**
     * Each call issues a new ticket, so one server can be redeemed many times, giving separate
     * sessions.
     */
    private fun PortalServer.redeem(returnUrl: String? = null) =
        runBlocking { api().redeemHandoff(issueTicket(), "1.2.3", "install-1", returnUrl) }

    /**
     * Registers the server first, so it still gets closed when fetchConfig throws.
     */
    private fun configFrom(settings: PortalServer) =
        with(server(settings)) { runBlocking { api().fetchConfig(redeem().profile) } }

    @Test
    fun redeemsHandoffIntoProfile() {
        val server = server()
        val result = server.redeem()
        val session = server.session(result.session.id)
        assertEquals("redeemed", result.session.status)
        assertEquals(
            Profile(session.id, session.token, session.websocketUrl, server.portalUrl!!, server.portalReturnUrl),
            result.profile,
        )
    }

    @Test
    fun fetchesConfiguration() {
        val server = server()
        val profile = server.redeem().profile
        val connectionId = server.session(profile.sessionId).connectionId
        val expected =
            ConnectionConfig(
                configVersion = 2,
                sessionId = profile.sessionId,
                connectionId = connectionId,
                edgeSessionId = "edge-${profile.sessionId}",
                edgeGeneration = 2L,
                networkInfo = NetworkInfo(
                    superNodes = listOf("supernode.company.example:7654"),
                    community = "company-vpn",
                    key = "community-key-$connectionId",
                    preferredTransport = "udp-p2p",
                    fallbackTransport = "tcp-relay",
                    transportOrder = listOf("udp-p2p", "tcp-relay"),
                ),
                tunnelAddress = TunnelAddress("10.77.0.${connectionId + 1}", "255.255.255.0", mtu = 1380, prefixLength = 24),
                peerAddresses = listOf(PeerAddress("10.77.0.0", "255.255.255.0", "portal", interfaceName = null)),
                relay = RelayEndpoint("relay.company.example", 443, true, "/n3n", ServerAuth(null, "9f2c4e1a7b3d5f60")),
            )
        // Data class equality compares every field, so any extra, missing or changed value fails
        // here.
        assertEquals(expected, runBlocking { server.api().fetchConfig(profile) })
    }

    @Test
    fun startsSession() {
        val server = server()
        val profile = server.redeem().profile
        val session = runBlocking { server.api().startSession(profile) }
        // Pairing id and status checks both in one assertion.
        assertEquals(profile.sessionId to "started", session.id to session.status)
        assertEquals("started", server.session(profile.sessionId).status)
    }

    @Test
    fun reportsStatus() {
        val server = server()
        val profile = server.redeem().profile
        val session = runBlocking {
            server.api().putStatus(profile, ConnectionState.CONNECTED, transport = "udp-p2p", latencyMs = 42L)
        }
        assertEquals("connected", session.status)
        val report = server.session(profile.sessionId).report!!
        assertEquals("udp-p2p" to 42L, report.getString("transport") to report.getLong("latencyMs"))
        // Fields not passed to putStatus are stored as nulls, not left out.
        assertTrue(report.isNull("quality") && report.isNull("errorCode") && report.isNull("errorMessage"))
    }

    @Test
    fun endsSession() {
        val server = server()
        val profile = server.redeem().profile
        // endSession returns Unit; what matters is the server's "ended" status below.
        assertEquals(Unit, runBlocking { server.api().endSession(profile) })
        assertEquals("ended", server.session(profile.sessionId).status)
        // An ended session refuses later calls with HTTP 410.
        val refused = assertThrows(IOException::class.java) { runBlocking { server.api().startSession(profile) } }
        assertTrue(refused.message!!.contains("410") && refused.message!!.contains("Session has ended"))
    }

    @Test
    fun refusedCallsFailWithServerMessage() {
        val server = server()
        val ticket = server.issueTicket()
        runBlocking { server.api().redeemHandoff(ticket, "1.2.3", "install-1", null) }
        val usedTicket = assertThrows(IOException::class.java) {
            // A ticket is single use: the second redemption of the same ticket is refused.
            runBlocking { server.api().redeemHandoff(ticket, "1.2.3", "install-1", null) }
        }
        assertTrue(usedTicket.message!!.contains("Handoff ticket is unknown or already used"))
        // copy changes only the token, so the 401 comes from the token alone.
        val wrongToken = server.redeem().profile.copy(sessionToken = "not-the-token")
        val refused = assertThrows(IOException::class.java) { runBlocking { server.api().fetchConfig(wrongToken) } }
        assertTrue(refused.message!!.contains("401") && refused.message!!.contains("Invalid session token"))
    }

    @Test
    fun fetchConfigRejectsOtherVersionsTransportsAndSessions() {
        // Servers are built by lambdas so that each one is created, and registered for closing,
        // inside configFrom.
        for ((settings, message) in listOf(
            { PortalServer(configVersion = 3) } to "Unsupported mobile VPN configuration",
            { PortalServer(n3nVersion = "n3n-v2") } to "Unsupported mobile VPN transport",
            { PortalServer(configSessionId = "s-other") } to "Mobile VPN configuration session mismatch",
        )) {
            // IllegalArgumentException, not IOException: the server answers, and the client
            // rejects what it sent.
            val error = assertThrows(IllegalArgumentException::class.java) { configFrom(settings()) }
            assertEquals(message, error.message)
        }
    }

    @Test
    fun fetchConfigFillsDefaultsAndFiltersTransports() {
        val sparse = configFrom(
            PortalServer(
                configVersion = 1,
                transportOrder = listOf("tcp-relay", "carrier-pigeon", "tcp-relay", "udp-relay"),
                mtu = null,
                edgeGeneration = null,
                certificateSha256 = null,
            ),
        )
        // Unknown names are dropped and repeats keep their first place: tcp-relay, carrier-pigeon,
        // tcp-relay, udp-relay gives tcp-relay, udp-relay.
        assertEquals(listOf("tcp-relay", "udp-relay"), sparse.networkInfo.transportOrder)
        // A missing MTU becomes 1290, not the 1380 the default server sends.
        assertEquals(1290, sparse.tunnelAddress.mtu)
        // A missing generation becomes 1, and this config comes back with no edge session id.
        assertEquals(1L to null, sparse.edgeGeneration to sparse.edgeSessionId)
        // With no certificate hash, the relay auth has both fields null.
        assertEquals(ServerAuth(null, null), sparse.relay.auth)
        for (order in listOf(listOf("carrier-pigeon"), null)) {
            // Only unknown names, or no order at all, both give the single transport udp-adaptive.
            assertEquals(listOf("udp-adaptive"), configFrom(PortalServer(transportOrder = order)).networkInfo.transportOrder)
        }
    }

    @Test
    fun redeemFallsBackForPortalAndReturnUrls() {
        // No portal URL and a blank return URL, so both fall back.
        val server = server(PortalServer(portalUrl = null, portalReturnUrl = " "))
        val withCallerUrl = server.redeem(returnUrl = "https://portal.test/return").profile
        // The null portal URL falls back to the launch portal, and the blank return URL to the one
        // the caller passed.
        assertEquals(launchPortal to "https://portal.test/return", withCallerUrl.portalUrl to withCallerUrl.portalReturnUrl)
        // With no return URL from either side, the default portal home is used.
        assertEquals("https://portal.company.example/", server.redeem().profile.portalReturnUrl)
    }
}
