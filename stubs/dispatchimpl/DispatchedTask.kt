// Stand-in for kotlinx's dispatched continuation: resumes a continuation on its dispatcher.
package dispatchimpl

import dispatch.Dispatcher
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext

class DispatchedTask(
    private val dispatcher: Dispatcher,
    private val continuation: Continuation<Any?>,
) : Continuation<Any?> {
    override val context: CoroutineContext
        get() = continuation.context

    override fun resumeWith(result: Result<Any?>) {
        // A dispatcher that runs anything in place (such as Unconfined) says so and is not asked to dispatch.
        if (dispatcher.isDispatchNeeded(context)) {
            dispatcher.dispatch(context, Runnable { continuation.resumeWith(result) })
        } else {
            continuation.resumeWith(result)
        }
    }
}
