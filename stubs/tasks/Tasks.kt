// Stand-in for OkHttp's task runner types, as far as task log lines need them.
package tasks

import java.util.logging.Logger

class QueuedTask(val name: String)

class TaskQueue(val name: String)

object TaskRunner {
    @JvmField
    val LOGGER: Logger = Logger.getLogger(TaskRunner::class.java.name)
}
