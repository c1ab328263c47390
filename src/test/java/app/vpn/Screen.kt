package app.vpn

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import app.vpn.ui.VpnActivity
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import portal.PortalServer

// What a person does with the screen: open it from a handoff link, read it, tap it.

const val LAUNCH_PORTAL = "https://portal.company.example/launch"

fun launch(portal: PortalServer, ticket: String = portal.issueTicket()): Activity {
    // The portal URL is encoded so its slashes and colon stay inside one query value.
    val link = Uri.parse("vpnhandoff://open?ticket=$ticket&portal=" + Uri.encode(LAUNCH_PORTAL))
    // The extra points the API at the local server instead of the real portal.
    val intent = Intent(Intent.ACTION_VIEW, link).putExtra(VpnActivity.EXTRA_API_BASE_URL, portal.url)
    return Robolectric.buildActivity(VpnActivity::class.java, intent).setup().get().also { settle { true } }
}

fun views(view: View): List<View> =
    listOf(view) + if (view is ViewGroup) (0 until view.childCount).flatMap { views(view.getChildAt(it)) } else emptyList()

fun Activity.views() = views(window.decorView)

/** The texts on screen, buttons excluded. */
fun Activity.texts() = views().filter { it is TextView && it !is Button }.map { (it as TextView).text.toString() }

fun Activity.buttons() = views().filterIsInstance<Button>().map { it.text.toString() }

fun Activity.tap(label: String) {
    // single throws when no button, or more than one, carries the label.
    views().filterIsInstance<Button>().single { it.text.toString() == label }.performClick()
    settle { true }
}

/** Runs the main looper until [done] holds; the API's requests finish on other threads. */
fun settle(done: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return
        // Fails the test after ten seconds instead of hanging it.
        check(System.currentTimeMillis() < end) { "the screen did not settle" }
        Thread.sleep(10)
    }
}
