package app.vpn

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowVpnService
import portal.PortalServer

/**
 * Starts the app the way the portal does: a handoff link with a fresh ticket, the API pointed at
 * the portal stand-in on 127.0.0.1. Then taps through the screen and prints it after each step.
 * Named without a Test suffix so plain test runs skip it; run it by name.
 */
@RunWith(RobolectricTestRunner::class)
class Launcher {
    @Test
    fun run() {
        // The VPN permission counts as granted, as on a device where the user allowed it before.
        ShadowVpnService.setPrepareResult(null)
        // use closes the server even when a step fails to settle.
        PortalServer().use { portal ->
            val screen = launch(portal)
            print(screen, "open")
            // Either outcome ends the wait, so a failed connection is printed instead of timing
            // out.
            step(screen, "Connect") { "Connected" in it || "Connection failed" in it }
            step(screen, "Notices") { "Open-source notices" in it }
            step(screen, "Close") { "Open-source notices" !in it }
            step(screen, "Stop") { "Disconnected" in it || "Connection failed" in it }
        }
    }

    private fun step(screen: Activity, label: String, done: (List<String>) -> Boolean) {
        // tap fails unless exactly one button bears this label.
        screen.tap(label)
        // settle throws after ten seconds if the step's condition never holds.
        settle { done(screen.texts()) }
        print(screen, "tap $label")
    }

    private fun print(screen: Activity, step: String) {
        println("== $step")
        // Prints only the content view, leaving out the window decor around it.
        println(tree(screen.findViewById<View>(android.R.id.content)!!, "").trimEnd())
    }

    /** Rows and columns with more than one child indent them; only what a person sees gets a line. */
    private fun tree(view: View, indent: String): String = when (view) {
        is Button -> "$indent[ ${view.text} ]\n"
        is TextView -> if (view.text.isEmpty()) "" else "$indent${view.text.toString().replace("\n", "\n$indent")}\n"
        is ImageView -> "$indent(${view.contentDescription ?: "image"})\n"
        is ViewGroup -> {
            val inner = if (view.childCount > 1) "$indent  " else indent
            (0 until view.childCount).joinToString("") { tree(view.getChildAt(it), inner) }
        }
        else -> ""
    }
}
