package app.vpn.ui

import app.util.NetworkKt
import kotlin.coroutines.CoroutineContext
import runtime.UiComposer

// Restart lambdas: a recomposition calls them with the composer; they compose their function
// again with the captured arguments and `changed or 1`, which forces it not to skip.

/**
 * Kind 4 is the coroutine-context fold step (`acc + element`). Kind 0 restarts header; kinds 1
 * and 2 restart legalNoticesButton (from its early return and from its normal exit).
 */
class AppLambda(private val changed: Int, private val kind: Int) : (Any?, Any?) -> Any? {
    /**
     * The fold step never reads `changed`, so this constructor sets it to 0.
     */
    constructor(kind: Int) : this(0, kind)

    override fun invoke(p1: Any?, p2: Any?): Any? = when (kind) {
        // p1 is the accumulated context and p2 the next element. Elements on the right replace
        // equal keys on the left.
        4 -> (p1 as CoroutineContext) + (p2 as CoroutineContext.Element)
        // Kinds 1, 2 and any other kind besides 0 and 4 fall through to legalNoticesButton.
        0 -> NetworkKt.header(changed or 1, p1 as UiComposer)
        else -> NetworkKt.legalNoticesButton(changed or 1, p1 as UiComposer)
    }
}

/**
 * Restarts vpnScreen with the model and callbacks it was last composed with.
 */
class ScreenRestart(
    private val model: VpnScreenModel,
    private val onPendingRequest: () -> Unit,
    private val contentAction: () -> Unit,
    private val changed: Int,
) : (UiComposer, Int) -> Any? {
    /**
     * `force` is ignored; `changed or 1` alone makes the call run again.
     */
    override fun invoke(composer: UiComposer, force: Int): Any? =
        NetworkKt.vpnScreen(model, onPendingRequest, contentAction, composer, changed or 1)
}

/**
 * Restarts connectionPanel with the state and the four callbacks captured at its last composition.
 */
class PanelRestart(
    private val state: VpnUiState,
    private val onPrimaryAction: () -> Unit,
    private val onSecondaryAction: () -> Unit,
    private val onRetry: () -> Unit,
    private val onStop: () -> Unit,
    private val changed: Int,
) : (UiComposer, Int) -> Any? {
    override fun invoke(composer: UiComposer, force: Int): Any? = NetworkKt.connectionPanel(
        state, onPrimaryAction, onSecondaryAction, onRetry, onStop, composer, changed or 1,
    )
}

/**
 * Restarts spinnerRing; `defaults` is passed through unchanged, so defaulted parameters stay
 * defaulted.
 */
class RingRestart(
    private val size: Float,
    private val durationMillis: Int,
    private val clockwise: Boolean,
    private val changed: Int,
    private val defaults: Int,
) : (UiComposer, Int) -> Any? {
    override fun invoke(composer: UiComposer, force: Int): Any? =
        NetworkKt.spinnerRing(size, durationMillis, clockwise, composer, changed or 1, defaults)
}
