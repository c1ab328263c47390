// Stand-in for Kotlin's internal continuation base classes.
package continuations

import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext

/** A suspend block that builds its own continuation for a receiver and a completion. */
abstract class BaseContinuation : (Any?, Any?) -> Any? {
    abstract fun create(receiver: Any?, completion: Continuation<Any?>): Continuation<Any?>
}

/** A continuation that keeps the intercepted (dispatching) form of itself once it has been made. */
abstract class ContinuationBase : Continuation<Any?> {
    var interceptedCache: Continuation<Any?>? = null

    fun context(): CoroutineContext = context
}
