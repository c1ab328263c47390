package app.util

import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED

/**
 * Starts a suspend block for a completion whose context is empty. The first resume runs the block
 * with the receiver and this starter as its continuation; the block's result, whether returned at
 * once or resumed into this starter later, goes on to the completion.
 */
class EmptyContextStarter(
    private val completion: Continuation<Any?>,
    private val receiver: Continuation<Any?>,
    private val block: Function2<*, *, *>,
) : Continuation<Any?> {
    private var started = false

    override val context: CoroutineContext
        get() = EmptyCoroutineContext

    override fun resumeWith(result: Result<Any?>) {
        val outcome = if (started) {
            result
        } else {
            started = true
            runCatching {
                result.getOrThrow()
                @Suppress("UNCHECKED_CAST")
                (block as Function2<Any?, Any?, Any?>).invoke(receiver, this)
            }
        }
        if (outcome.getOrNull() !== COROUTINE_SUSPENDED) {
            completion.resumeWith(outcome)
        }
    }
}
