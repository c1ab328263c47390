package app.util

import continuations.ContinuationBase
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED

/**
 * Starts a suspend block in the completion's context. The first resume runs the block with the
 * receiver and this starter as its continuation; the block's result, whether returned at once or
 * resumed into this starter later, goes on to the completion. Being a ContinuationBase, it can be
 * intercepted, so that the block starts on the context's dispatcher.
 */
open class ContextStarter(
    private val completion: Continuation<Any?>,
    override val context: CoroutineContext,
    private val block: Function2<*, *, *>,
    private val receiver: Continuation<Any?>,
) : ContinuationBase() {
    /**
     * The first resume starts the block; every later resume carries the block's own result back
     * from a suspension.
     */
    private var started = false

    override fun resumeWith(result: Result<Any?>) {
        val outcome = if (started) {
            result
        } else {
            started = true
            // A failed first resume, or a block that throws, becomes a failure handed to the
            // completion rather than thrown to the caller.
            runCatching {
                result.getOrThrow()
                @Suppress("UNCHECKED_CAST")
                (block as Function2<Any?, Any?, Any?>).invoke(receiver, this)
            }
        }
        // COROUTINE_SUSPENDED means the block will resume this starter later, so nothing is
        // forwarded yet.
        if (outcome.getOrNull() !== COROUTINE_SUSPENDED) {
            completion.resumeWith(outcome)
        }
    }
}
