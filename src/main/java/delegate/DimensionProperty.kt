package delegate

/**
 * A size in pixels worked out on first read by [compute] (which may read the resources of its
 * fragment or view, so the first read must come once they are there), then kept.
 */
fun dimensionProperty(compute: () -> Int): Lazy<Int> = lazy(LazyThreadSafetyMode.NONE, compute)
