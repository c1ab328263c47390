// Stand-in for the coroutine dispatcher type: kotlinx's own.
package dispatch

typealias Dispatcher = kotlinx.coroutines.CoroutineDispatcher
