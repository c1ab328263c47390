package app.vpn.ui

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import app.util.NetworkKt
import java.util.UUID
import platform.HostView
import vpn.session.MobileVpnApi

/**
 * The start: opened from the launcher or from the portal's handoff link
 * (vpnhandoff://open?ticket=...&portal=...).
 */
class VpnActivity : Activity() {
    private lateinit var model: VpnScreenModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Null on a launcher start; the portal then falls back to the default and the ticket
        // becomes "".
        val handoff = intent.data
        val portalUrl = handoff?.getQueryParameter("portal")
        // Without this extra, MobileVpnApi gets only the portal.
        val baseUrl = intent.getStringExtra(EXTRA_API_BASE_URL)
        val portal = portalUrl ?: DEFAULT_PORTAL_URL
        val api = if (baseUrl == null) MobileVpnApi(portal) else MobileVpnApi(portal, baseUrl)
        model = VpnScreenModel(
            context = this,
            api = api,
            ticket = handoff?.getQueryParameter("ticket").orEmpty(),
            launchPortalUrl = portal,
            appVersion = APP_VERSION,
            installationId = installationId(),
        )
        // The method references let the model's state ask this Activity for the permission dialog
        // and the portal page.
        setContentView(
            HostView(this) { composer -> NetworkKt.vpnScreen(model, ::onPendingRequest, ::openPortal, composer, 0) },
        )
    }

    /**
     * Only the VPN request's results reach the model. Anything but RESULT_OK, including a cancel,
     * counts as a denial.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == VPN_PERMISSION_REQUEST) {
            model.onPermissionResult(resultCode == RESULT_OK)
        }
    }

    private fun onPendingRequest() {
        // pendingRequest is typed Any?, so a value that is not an Intent is ignored.
        val request = model.stateFlow.state.value.pendingRequest as? Intent ?: return
        startActivityForResult(request, VPN_PERMISSION_REQUEST)
    }

    private fun openPortal() {
        // The session's return page once redeemed, the launch portal before that.
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(model.portalReturnUrl)))
    }

    /** Made once per installation and sent on every redeem. */
    private fun installationId(): String {
        // A private "vpn" preferences file keeps the id across launches.
        val prefs = getSharedPreferences("vpn", MODE_PRIVATE)
        // The first call makes a random UUID and stores it; apply writes it asynchronously, and
        // later calls read it back.
        return prefs.getString("installationId", null)
            ?: UUID.randomUUID().toString().also { prefs.edit().putString("installationId", it).apply() }
    }

    companion object {
        /** The API base URL setting, e.g. the portal stand-in on this machine. */
        const val EXTRA_API_BASE_URL = "app.vpn.API_BASE_URL"

        // The version the screen's version line shows, which is also what redeem reports.
        private const val APP_VERSION = "0.1.7"

        // The portal MobileVpnApi falls back to when the handoff names none.
        private const val DEFAULT_PORTAL_URL = "https://portal.company.example/"
        /**
         * Ties startActivityForResult to the check in onActivityResult.
         */
        private const val VPN_PERMISSION_REQUEST = 1
    }
}
