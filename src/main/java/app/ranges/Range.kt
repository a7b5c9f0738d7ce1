package app.ranges

/** A closed range of chart values, from [lower] to [upper] (both included). */
typealias Range<T> = ClosedRange<T>

/** The low end of the range. */
val <T : Comparable<T>> ClosedRange<T>.lower: T get() = start

/** The high end of the range. */
val <T : Comparable<T>> ClosedRange<T>.upper: T get() = endInclusive
