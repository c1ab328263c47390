// Stand-in for LocalLifecycleOwner and collectAsStateWithLifecycle's repeatOnLifecycle block.
@file:Suppress("UNCHECKED_CAST")

package lifecycleui

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.withContext
import runtime.Local
import runtime.SnapshotState
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn

object LifecycleLocals {
    @JvmField
    val OWNER = Local("LocalLifecycleOwner") { error("CompositionLocal LocalLifecycleOwner not present") }
}

/** What VpnScreenModel.stateFlow is: `stateFlow.state.value` is the current VpnUiState. */
class StateFlowHolder<T>(val state: StateFlow<T>)

/**
 * Collects the holder's flow into the produced state (the scope it is invoked with) while the
 * lifecycle is at least [minState]; collection stops when it falls below and starts again when it rises.
 */
class RepeatOnLifecycleBlock(
    private val lifecycle: Lifecycle,
    private val minState: Lifecycle.State,
    private val context: CoroutineContext,
    private val stateFlow: StateFlowHolder<*>,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<*>?,
) : (Any?, Any?) -> Any? {
    override fun invoke(scope: Any?, continuation: Any?): Any? {
        val target = scope as SnapshotState
        val body: suspend () -> Unit = {
            lifecycle.repeatOnLifecycle(minState) {
                withContext(context) { stateFlow.state.collect { target.value = it } }
            }
        }
        return body.startCoroutineUninterceptedOrReturn(continuation as Continuation<Unit>)
    }
}
