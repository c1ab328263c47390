package app.util

import kotlin.coroutines.Continuation
import kotlin.coroutines.EmptyCoroutineContext

/** Starts a suspend block for a completion whose context is empty; it has nothing to intercept it. */
class EmptyContextStarter(
    completion: Continuation<Any?>,
    receiver: Continuation<Any?>,
    block: Function2<*, *, *>,
) : ContextStarter(completion, EmptyCoroutineContext, block, receiver)
