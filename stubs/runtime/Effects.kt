// Stand-in for Compose's MutableState, structural policy, LaunchedEffect/SideEffect/produceState and Updater.set.
package runtime

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import node.UiNode
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn

class StatePolicy private constructor() {
    fun equivalent(a: Any?, b: Any?): Boolean = a == b

    companion object {
        val STRUCTURAL = StatePolicy()
    }
}

/** A state cell; writing a value the policy calls different tells every observer (the hosts). */
class SnapshotState(value: Any?, private val policy: StatePolicy) {
    private var current = value

    var value: Any?
        get() = current
        set(next) {
            if (policy.equivalent(current, next)) return
            current = next
            observers.forEach { it() }
        }

    // For values computed during composition (animation), which must not ask for another one.
    internal fun setQuietly(next: Any?) {
        current = next
    }

    companion object {
        @JvmField
        val observers = CopyOnWriteArrayList<() -> Unit>()
    }
}

/** A suspend-lambda-shaped block, launched when remembered and cancelled when forgotten. */
class LaunchedTask(
    private val context: CoroutineContext,
    private val block: (Any?, Any?) -> Any?,
) : RememberObserver {
    private var job: Job? = null

    override fun onRemembered() {
        job = CoroutineScope(context).launch {
            suspendCoroutineUninterceptedOrReturn<Any?> { continuation -> block(this, continuation) }
        }
    }

    override fun onForgotten() {
        job?.cancel()
    }
}

/** produceState's effect: runs the producer with the produced state as its scope. */
class ProduceStateTask(
    private val producer: (Any?, Any?) -> Any?,
    private val state: SnapshotState,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<*>?,
) : (Any?, Any?) -> Any? {
    override fun invoke(scope: Any?, continuation: Any?): Any? = producer(state, continuation)
}

object RuntimeEffects {
    fun sideEffect(effect: () -> Unit, composer: UiComposer) = composer.sideEffect(effect)

    fun mutableState(value: Any?, policy: StatePolicy): SnapshotState = SnapshotState(value, policy)

    fun launchedEffect(composer: UiComposer, key: Any?, block: Function2<Any?, Any?, Any?>) {
        val changed = composer.changed(key)
        if (composer.rememberedValue() === ComposerSlots.EMPTY || changed) {
            composer.updateRememberedValue(LaunchedTask(composer.parentContext.effectContext(), block))
        }
    }

    /**
     * Compose's Updater.set calls the setter only on insert or a changed value; this always calls
     * it.
     */
    fun <T> set(composer: UiComposer, value: T, setter: (UiNode, T) -> Unit) = setter(composer.currentNode, value)
}

object KeyHashUpdater {
    /**
     * Unlike Compose's Updater.set, the hash is stored and applied every time, changed or not.
     */
    fun update(keyHash: Int, composer: UiComposer, value: Int, setter: (UiNode, Int) -> Unit) {
        composer.updateRememberedValue(keyHash)
        setter(composer.currentNode, value)
    }
}
