/*
 * Renders single composables from NetworkKt (status badge, connection panel, transport info) into
 * a plain Activity through HostView and checks which labels, buttons and icons come out for given
 * VpnUiState values. Each show call replaces the whole content view and then idles the main
 * looper, so views() sees only the latest composable. buttonsFor and badgeFor turn the view tree
 * into short comparable values, which keeps each assertion to one line per state.
 */
package app.vpn

import android.app.Activity
import android.widget.ImageView
import android.widget.ProgressBar
import app.util.NetworkKt
import app.vpn.ui.VpnUiState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import platform.HostView
import runtime.UiComposer

@RunWith(RobolectricTestRunner::class)
class VpnScreenRulesTest {
    /**
     * JUnit builds a new instance for each test method, so every test gets a fresh Activity that
     * its show calls then reuse.
     */
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    private fun show(content: (UiComposer) -> Unit): Activity {
        // setContentView drops the previous HostView, so texts and buttons from an earlier show
        // call never leak into the next check.
        activity.setContentView(HostView(activity, content))
        settle { true }
        return activity
    }

    /**
     * List minus removes only the first "Notices", so the lists compare just the buttons that
     * depend on phase and actions.
     */
    private fun buttonsFor(state: VpnUiState) =
        show { NetworkKt.connectionPanel(state, {}, {}, {}, {}, it, 0) }.buttons() - "Notices"

    /** What the badge's corner shows beside the logo. */
    private fun badgeFor(state: VpnUiState): String {
        val views = show { NetworkKt.statusBadge(state, it, 0) }.views()
        if (views.any { it is ProgressBar }) return "progress"
        // drop(1) skips the first ImageView (the logo); the corner counts only when exactly one
        // more is left, and zero or two or more give "none".
        val icon = views.filterIsInstance<ImageView>().drop(1).singleOrNull() ?: return "none"
        // Any corner icon other than the check, whatever its description, is reported as "error".
        return if (icon.contentDescription == "Outlined.CheckCircle") "check" else "error"
    }

    @Test
    fun badgeShowsBusyBeforePhase() {
        // Busy wins over both the phase and an error: a failed state with busy set still shows
        // progress.
        assertEquals("progress", badgeFor(VpnUiState("connected", "", busy = true)))
        assertEquals("progress", badgeFor(VpnUiState("failed", "", error = "refused", busy = true)))
        assertEquals("check", badgeFor(VpnUiState("connected", "")))
        assertEquals("none", badgeFor(VpnUiState("ready", "")))
        assertEquals("error", badgeFor(VpnUiState("failed", "")))
        // An error shows the error icon even in the ready phase, so the icon follows the error
        // field as well as the phase.
        assertEquals("error", badgeFor(VpnUiState("ready", "", error = "refused")))
    }

    @Test
    fun panelOffersButtonsByPhase() {
        val open = listOf("Connect", "Return to portal")
        assertEquals(open, buttonsFor(VpnUiState("ready", "Ready", actionsEnabled = true)))
        assertEquals(listOf("Retry"), buttonsFor(VpnUiState("failed", "Failed", error = "refused")))
        // Disconnected without enabled actions offers nothing besides Notices.
        assertEquals(listOf<String>(), buttonsFor(VpnUiState("disconnected", "Stopped")))
        for (phase in listOf("connected", "connecting", "reconnecting", "waiting-runtime", "awaiting-permission")) {
            // The phase is the assertion message, so a failure names the phase that broke.
            assertEquals(phase, listOf("Stop"), buttonsFor(VpnUiState(phase, phase, busy = true)))
        }
        // Enabled actions and an active phase together show both sets.
        assertEquals(open + "Stop", buttonsFor(VpnUiState("connected", "Connected", actionsEnabled = true)))
    }

    @Test
    fun relayTransportsCarryAWarning() {
        // texts() leaves buttons out, so only the route line and any warning are compared.
        fun textsFor(transport: String) = show { NetworkKt.transportInfo(transport, it, 0) }.texts()
        assertEquals(
            listOf("Route: UDP relay", "No direct path was found, so traffic goes through the portal relay."),
            textsFor("udp-relay"),
        )
        assertEquals(
            listOf("Route: TCP relay", "Traffic goes through the portal relay over TCP, which adds latency."),
            textsFor("tcp-relay"),
        )
        // A direct transport gets the route line but no warning.
        assertEquals(listOf("Route: Direct UDP"), textsFor("udp-adaptive"))
        // Transport details show only once connected.
        val connecting = VpnUiState("connecting", "Connecting", transport = "udp-relay")
        val panel = show { NetworkKt.connectionPanel(connecting, {}, {}, {}, {}, it, 0) }.texts()
        // A relay transport in the connecting phase still gives no "Route:" line.
        assertTrue(panel.none { it.startsWith("Route:") })
    }
}
