package strings

import app.util.NetworkKt
import app.vpn.ui.VpnUiState
import runtime.UiComposer

/** Restarts statusBadge (kind 1, arg: the state) or transportInfo (kind 2, arg: the transport). */
class ArgRestartLambda(private val changed: Int, private val kind: Int, private val arg: Any?) :
    (UiComposer, Int) -> Any? {
    /**
     * Any kind other than 1 casts arg to String, so a null arg throws there.
     */
    override fun invoke(composer: UiComposer, force: Int): Any? = if (kind == 1) {
        NetworkKt.statusBadge(arg as VpnUiState, composer, changed or 1)
    } else {
        NetworkKt.transportInfo(arg as String, composer, changed or 1)
    }
}
