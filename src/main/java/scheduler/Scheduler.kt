package scheduler

/**
 * Runs deferred work; a unit of it is a [Task].
 */
object Scheduler {

    /** A unit of deferred work; [execute] does it when its time comes. */
    abstract class Task {

        /** Does the work. */
        abstract fun execute()
    }
}
