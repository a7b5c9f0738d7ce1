package delegates

/*
 * Property delegates for values that a fragment (or view holder) computes once, on first use, and
 * keeps for its lifetime. They are read from the main thread only, so no locking is done.
 */

/** A value of [owner] computed on first use, then kept. */
fun <T> fragmentLazy(owner: Any? = null, initializer: () -> T): Lazy<T> =
    lazy(LazyThreadSafetyMode.NONE, initializer)

/** A value of [owner] computed on first use, then kept. */
fun <T> fragmentProperty(owner: Any? = null, initializer: () -> T): Lazy<T> =
    lazy(LazyThreadSafetyMode.NONE, initializer)

/** A value of [owner] computed on first use, then kept. */
fun <T> fragmentScoped(owner: Any? = null, initializer: () -> T): Lazy<T> =
    lazy(LazyThreadSafetyMode.NONE, initializer)

/** A view-related value of [owner] computed on first use, then kept. */
fun <T> viewLazy(owner: Any? = null, initializer: () -> T): Lazy<T> =
    lazy(LazyThreadSafetyMode.NONE, initializer)

/** A value of [owner], possibly null, computed on first use, then kept. */
fun <T> fragmentLazyNullable(owner: Any? = null, initializer: () -> T?): Lazy<T?> =
    lazy(LazyThreadSafetyMode.NONE, initializer)

/** A view-related value of [owner] computed on first use, then kept. */
fun <T> viewProperty(owner: Any? = null, initializer: () -> T): Lazy<T> =
    lazy(LazyThreadSafetyMode.NONE, initializer)

/** View-related values of [owner] computed on first use, then kept. */
fun <T> viewProperties(owner: Any? = null, initializer: () -> T): Lazy<T> =
    lazy(LazyThreadSafetyMode.NONE, initializer)

/** A value of [owner] computed on first use, then kept. */
fun <T> fragmentValue(owner: Any? = null, initializer: () -> T): Lazy<T> =
    lazy(LazyThreadSafetyMode.NONE, initializer)

/** A binding created on first use, then kept. */
fun <T> viewBinding(owner: Any? = null, initializer: () -> T): Lazy<T> =
    lazy(LazyThreadSafetyMode.NONE, initializer)

/** A view found or bound on first use, then kept. */
fun <T> bindView(owner: Any? = null, initializer: () -> T): Lazy<T> =
    lazy(LazyThreadSafetyMode.NONE, initializer)
