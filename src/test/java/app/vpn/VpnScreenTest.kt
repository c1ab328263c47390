/*
 * Drives VpnActivity from a handoff link against a PortalServer, tapping buttons and then waiting
 * in settle until the expected text appears, because API replies arrive off the main thread.
 * ShadowVpnService.setPrepareResult decides whether Connect needs the system permission screen:
 * null means it is already granted, while an Intent makes the activity start that Intent for a
 * result, which the test then answers. In every screen state checked, "Notices" comes last in the
 * button list. Each test gets its own server, which is closed after the test.
 */
package app.vpn

import android.app.Activity
import android.content.Intent
import android.content.res.AssetManager
import android.net.Uri
import android.provider.Settings
import app.util.NetworkKt
import app.vpn.ui.VpnActivity
import java.io.FileNotFoundException
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowVpnService
import platform.HostView
import portal.PortalServer

@RunWith(RobolectricTestRunner::class)
class VpnScreenTest {
    /**
     * A new server per test instance means sessions and tickets never carry over between tests.
     */
    private val portal = PortalServer()

    @After
    fun close() = portal.close()

    /** Connects with the VPN permission already granted. */
    private fun Activity.connect() {
        // The prepare result is static shadow state, so it must be set before the tap that asks
        // for it.
        ShadowVpnService.setPrepareResult(null)
        tap("Connect")
        settle { "Connected" in texts() }
    }

    @Test
    fun opensFromHandoffInReadyState() {
        val screen = launch(portal)
        // containsAll lets other texts sit on the screen; only these three must be present.
        assertTrue(screen.texts().containsAll(listOf("Company VPN", "Ready to connect", "Version 0.1.7 · engine 3.4.6")))
        assertEquals(listOf("Connect", "Return to portal", "Notices"), screen.buttons())
    }

    @Test
    fun connectAsksForVpnPermissionThenConnects() {
        val request = Intent("android.net.vpn.PREPARE")
        // A non-null result makes Connect launch this Intent for a result instead of connecting at
        // once.
        ShadowVpnService.setPrepareResult(request)
        val screen = launch(portal)
        screen.tap("Connect")
        val shadow = shadowOf(screen)
        // peek leaves the request in place, so nextStartedActivityForResult below still returns
        // it.
        settle { shadow.peekNextStartedActivityForResult() != null }
        assertTrue("Permission needed" in screen.texts())
        assertEquals(request, shadow.nextStartedActivityForResult.intent)
        // The result is matched to the request by its Intent, so the same request is passed back.
        shadow.receiveResult(request, Activity.RESULT_OK, null)
        settle { "Connected" in screen.texts() }
        // The first transport of the portal's order (udp-p2p, tcp-relay) is the one shown.
        assertTrue(screen.texts().containsAll(listOf("10.77.0.2/24", "Route: Direct UDP")))
        // While connected, only Stop is offered besides Notices.
        assertEquals(listOf("Stop", "Notices"), screen.buttons())
    }

    @Test
    fun stopEndsTheSessionAndOffersConnectAgain() {
        val screen = launch(portal)
        screen.connect()
        screen.tap("Stop")
        settle { "Disconnected" in screen.texts() }
        assertEquals(listOf("Connect", "Return to portal", "Notices"), screen.buttons())
        // The portal has ended the session, so connecting on it again is refused.
        screen.tap("Connect")
        // Launch itself succeeds; the refusal only shows once Connect talks to the portal again.
        settle { "Connection failed" in screen.texts() }
        // The failure text ends with the HTTP status and the server's message, so endsWith checks
        // both.
        assertTrue(screen.texts().any { it.endsWith("HTTP 410: Session has ended") })
    }

    @Test
    fun retryConnectsAfterAFailure() {
        ShadowVpnService.setPrepareResult(Intent("android.net.vpn.PREPARE"))
        val screen = launch(portal)
        screen.tap("Connect")
        val shadow = shadowOf(screen)
        settle { shadow.peekNextStartedActivityForResult() != null }
        // Cancelling the permission ends in the failed state with its own message rather than a
        // server error.
        shadow.receiveResult(shadow.nextStartedActivityForResult.intent, Activity.RESULT_CANCELED, null)
        settle { "Connection failed" in screen.texts() }
        assertTrue("The VPN permission was not granted." in screen.texts())
        assertEquals(listOf("Retry", "Notices"), screen.buttons())
        // Granting now lets Retry go straight to Connected without another permission request.
        ShadowVpnService.setPrepareResult(null)
        screen.tap("Retry")
        settle { "Connected" in screen.texts() }
    }

    @Test
    fun refusedTicketFailsWithTheServersMessage() {
        // A ticket the portal never issued does not stop the screen from opening; the refusal only
        // comes after Connect.
        val screen = launch(portal, ticket = "never-issued")
        screen.tap("Connect")
        settle { "Connection failed" in screen.texts() }
        assertTrue(screen.texts().any { it.endsWith("HTTP 403: Handoff ticket is unknown or already used") })
        assertEquals(listOf("Retry", "Notices"), screen.buttons())
    }

    @Test
    fun returnsToThePortal() {
        val screen = launch(portal)
        val shadow = shadowOf(screen)
        screen.tap("Return to portal")
        // Intent does not override equals, so both Intents are compared through toUri(0).
        assertEquals(Intent(Intent.ACTION_VIEW, Uri.parse(LAUNCH_PORTAL)).toUri(0), shadow.nextStartedActivity.toUri(0))
        // Once the handoff is redeemed, the portal's own return URL is used.
        screen.connect()
        screen.tap("Stop")
        settle { "Disconnected" in screen.texts() }
        screen.tap("Return to portal")
        // After redemption the portal's return URL replaces the one from the link.
        assertEquals(Uri.parse(portal.portalReturnUrl), shadow.nextStartedActivity.data)
        // Opened from the launcher, with no handoff, the default portal is where a new handoff comes from.
        val intent = Intent(Intent.ACTION_MAIN).putExtra(VpnActivity.EXTRA_API_BASE_URL, portal.url)
        // ACTION_MAIN carries no link, so there is no ticket or portal parameter.
        val plain = Robolectric.buildActivity(VpnActivity::class.java, intent).setup().get()
        plain.tap("Return to portal")
        val home = Intent(Intent.ACTION_VIEW, Uri.parse("https://portal.company.example/"))
        assertEquals(home.toUri(0), shadowOf(plain).nextStartedActivity.toUri(0))
    }

    @Test
    fun noticesShowTheAssetTextOrTheFallback() {
        val screen = launch(portal)
        screen.tap("Notices")
        // Reading the asset itself keeps the check in step with the text file.
        val notices = screen.assets.open("legal/open-source-notices.txt").reader().readText()
        assertTrue(screen.texts().containsAll(listOf("Open-source notices", notices)))
        // The notices view also offers a button that opens this app's details page in the system
        // settings.
        screen.tap("App settings")
        val settings = shadowOf(screen).nextStartedActivity
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.action)
        assertEquals(Uri.parse("package:app.vpn"), settings.data)
        screen.tap("Close")
        assertTrue(notices !in screen.texts())

        // NoAssetsActivity fails every asset read, so the notices button has to fall back to its
        // message.
        val bare = Robolectric.buildActivity(NoAssetsActivity::class.java).setup().get()
        // The content is only the notices button, so it can be tapped without a handoff or a
        // portal.
        bare.setContentView(HostView(bare) { composer -> NetworkKt.legalNoticesButton(0, composer) })
        bare.tap("Notices")
        assertTrue("The notices could not be loaded." in bare.texts())
    }

    class NoAssetsActivity : Activity() {
        /**
         * Kotlin has no checked exceptions, so getAssets can throw an IOException subtype even
         * though it declares none.
         */
        override fun getAssets(): AssetManager = throw FileNotFoundException("no assets here")
    }
}
