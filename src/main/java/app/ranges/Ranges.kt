package app.ranges

/** Makes [Range]s. */
object Ranges {

    /** The range from [lower] to [upper]. */
    fun of(lower: Float, upper: Float): Range<Float> = lower..upper
}
