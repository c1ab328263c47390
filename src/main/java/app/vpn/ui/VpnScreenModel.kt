/*
 * Turns the screen's button presses into MobileVpnApi calls and publishes each step as a
 * VpnUiState through stateFlow, which the screen reads. connect redeems the handoff once and keeps
 * the Profile. It then either establishes the session at once or parks the system permission
 * Intent in pendingRequest until the Activity calls onPermissionResult. Every background step runs
 * through launchWork. launchWork keeps the Job so stop can cancel it, and it turns any exception
 * other than cancellation into the failed phase.
 */
package app.vpn.ui

import android.content.Context
import android.net.VpnService
import app.vpn.R
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import lifecycleui.StateFlowHolder
import vpn.model.ConnectionState
import vpn.model.Profile
import vpn.session.MobileVpnApi

/**
 * Drives MobileVpnApi for the screen. All state changes happen on the main thread; the API
 * switches to IO for its requests.
 */
class VpnScreenModel internal constructor(
    private val context: Context,
    private val api: MobileVpnApi,
    private val ticket: String,
    private val launchPortalUrl: String,
    private val appVersion: String,
    private val installationId: String,
) {
    /**
     * The screen starts in "ready" with its actions enabled, before any API call.
     */
    private val state = MutableStateFlow(
        VpnUiState(
            phase = "ready",
            title = context.getString(R.string.title_ready),
            statusText = context.getString(R.string.status_ready),
            actionsEnabled = true,
        ),
    )
    val stateFlow = StateFlowHolder(state)

    /**
     * SupervisorJob keeps one failed launch from cancelling the scope, so later connect, retry and
     * stop calls can still launch.
     */
    private val scope = CoroutineScope(Dispatchers.Main + SupervisorJob())
    /**
     * Only the most recently launched Job is held here.
     */
    private var work: Job? = null
    /**
     * Null until the first successful redeem. Later connects reuse it instead of redeeming the
     * ticket again.
     */
    private var profile: Profile? = null

    /** Where the secondary action leads: the session's portal page once redeemed. */
    val portalReturnUrl: String
        get() = profile?.portalReturnUrl ?: launchPortalUrl

    /**
     * retry also comes through here; the redeem step is skipped whenever profile is already set.
     */
    fun connect() {
        show("connecting", R.string.title_connecting, R.string.status_connecting, busy = true)
        launchWork {
            val current = profile ?: api.redeemHandoff(ticket, appVersion, installationId, launchPortalUrl)
                .profile
                .also { profile = it }
            // A null result means the user has already allowed this app as a VPN. Otherwise the
            // returned Intent must be shown by the Activity.
            val request = VpnService.prepare(context)
            if (request == null) {
                establish(current)
            } else {
                show("awaiting-permission", R.string.title_permission, R.string.status_permission, request = request)
            }
        }
    }

    /** The answer to the pending VpnService request, from the Activity's result. */
    fun onPermissionResult(granted: Boolean) {
        // A result that arrives before any redeem has no profile to establish, so it is dropped.
        val current = profile ?: return
        if (!granted) {
            fail(context.getString(R.string.error_permission_denied))
            return
        }
        show("connecting", R.string.title_connecting, R.string.status_connecting, busy = true)
        launchWork { establish(current) }
    }

    fun retry() {
        // Only the "failed" phase can be retried; a tap in any other phase does nothing.
        if (state.value.phase in ConnectionPhases.retryablePhases) {
            connect()
        }
    }

    fun stop() {
        // Cancels a connect that is still running before the session is ended. The profile is read
        // now, before the new launch starts.
        work?.cancel()
        val current = profile
        launchWork {
            if (current != null) {
                api.endSession(current)
            }
            // Shown only after endSession returns. If endSession throws, launchWork shows "failed"
            // instead.
            show("disconnected", R.string.title_disconnected, R.string.status_disconnected, actions = true)
        }
    }

    private suspend fun establish(current: Profile) {
        val config = api.fetchConfig(current)
        api.startSession(current)
        // The packet tunnel is not part of this app, so the started session counts as connected
        // over the first transport the configuration allows.
        val transport = config.networkInfo.transportOrder.first()
        api.putStatus(current, ConnectionState.CONNECTED, transport = transport)
        val address = config.tunnelAddress
        state.value = VpnUiState(
            phase = "connected",
            title = context.getString(R.string.title_connected),
            detail = "${address.address}/${address.prefixLength}",
            statusText = context.getString(R.string.status_connected),
            transport = transport,
        )
    }

    private fun launchWork(block: suspend () -> Unit) {
        work = scope.launch {
            try {
                block()
            } catch (e: CancellationException) {
                // Cancellation, for example from stop, is passed on so the cancelled work ends
                // quietly instead of showing "failed".
                throw e
            } catch (e: Exception) {
                // Exceptions without a message fall back to toString so the error line is never
                // empty.
                fail(e.message ?: e.toString())
            }
        }
    }

    private fun fail(message: String) {
        state.value = VpnUiState(phase = "failed", title = context.getString(R.string.title_failed), error = message)
    }

    private fun show(
        phase: String,
        title: Int,
        status: Int,
        busy: Boolean = false,
        actions: Boolean = false,
        request: Any? = null,
    ) {
        // A fresh VpnUiState is built each time, so error, detail and transport from an earlier
        // phase are cleared.
        state.value = VpnUiState(
            phase = phase,
            title = context.getString(title),
            statusText = context.getString(status),
            busy = busy,
            actionsEnabled = actions,
            pendingRequest = request,
        )
    }
}
