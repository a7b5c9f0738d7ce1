package app.utils

/** Simple statistics over lists of numbers. */
object Statistics {

    /** The arithmetic mean of [values]; null when there are none. */
    fun mean(values: List<Double>): Double? = if (values.isEmpty()) null else values.sum() / values.size
}
