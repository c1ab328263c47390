package app.vpn.ui

import app.util.NetworkKt
import runtime.SnapshotState
import runtime.UiComposer

/** The themed body of vpnScreen: the header, then the connection panel for the current state. */
class ScreenContent(
    private val model: VpnScreenModel,
    private val contentAction: () -> Unit,
    private val uiState: SnapshotState,
    // vpnScreen always passes 1; the body has a single form.
    @Suppress("UNUSED_PARAMETER") kind: Int,
) : (UiComposer, Int) -> Unit {
    override fun invoke(composer: UiComposer, changed: Int) {
        NetworkKt.header(0, composer)
        // The state must hold a VpnUiState, or the cast throws. The primary action connects, the
        // secondary runs contentAction, and retry and stop go to the model.
        NetworkKt.connectionPanel(
            uiState.value as VpnUiState,
            model::connect,
            contentAction,
            model::retry,
            model::stop,
            composer,
            0,
        )
    }
}

/**
 * The launched effect keyed on the pending request: hands a new request to the Activity. It is
 * a suspend block (scope, continuation) that finishes without suspending.
 */
class PermissionEffect(
    private val onPendingRequest: () -> Unit,
    private val uiState: SnapshotState,
    @Suppress("UNUSED_PARAMETER") completion: kotlin.coroutines.Continuation<*>?,
) : (Any?, Any?) -> Any? {
    override fun invoke(scope: Any?, continuation: Any?): Any? {
        // The Activity is told only while a request is pending. A state without one is left alone.
        if ((uiState.value as VpnUiState).pendingRequest != null) {
            onPendingRequest()
        }
        // Returning Unit rather than COROUTINE_SUSPENDED means the effect finishes on its first
        // run.
        return Unit
    }
}
