package app.vpn.ui

/**
 * What the VPN screen shows. `phase` is the wire-style name the panel's rules look at
 * ("ready", "awaiting-permission", "connecting", "connected", "disconnected", "failed").
 */
data class VpnUiState(
    val phase: String,
    val title: String,
    val detail: String = "",
    val statusText: String = "",
    val transport: String? = null,
    val error: String? = null,
    val busy: Boolean = false,
    val actionsEnabled: Boolean = false,
    // The Intent from VpnService.prepare while the system must ask the user.
    val pendingRequest: Any? = null,
)

/**
 * retry() checks membership here, so only "failed" can be retried.
 */
object ConnectionPhases {
    @JvmField
    val retryablePhases: Set<String> = setOf("failed")
}
