package scheduler

/**
 * Runs deferred work; a unit of it is a [Task].
 */
object Scheduler {

    private val mainHandler by lazy { android.os.Handler(android.os.Looper.getMainLooper()) }

    /** Runs [task] on the main thread after [delayMillis]. */
    fun post(task: Task, delayMillis: Long) {
        mainHandler.postDelayed({ task.execute() }, delayMillis)
    }

    /** A unit of deferred work; [execute] does it when its time comes. */
    abstract class Task {

        /** Does the work. */
        abstract fun execute()
    }
}
