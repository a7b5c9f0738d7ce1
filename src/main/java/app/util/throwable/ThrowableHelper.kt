/*
 * Attaches one throwable to another as suppressed through a reflected Throwable.addSuppressed,
 * which is looked up once when SuppressionMethods is first loaded. addSuppressed invokes the
 * cached Method and does nothing when no method was found. createStrategy is an overridable hook
 * that returns a reflection-based strategy.
 */
package app.util.throwable

import strategy.ReflectionSuppressionStrategy
import strategy.SuppressionStrategy
import java.lang.reflect.Method

/**
 * 通过反射查找并调用Throwable.addSuppressed，把一个异常附加到另一个异常上。
 */
open class ThrowableHelper {

    open fun createStrategy(): SuppressionStrategy {
        return ReflectionSuppressionStrategy()
    }

    /**
     * 对应Java的Throwable.addSuppressed
     */
    open fun addSuppressed(cause: Throwable, exception: Throwable) {
        // cause is the receiver and exception is the argument; failures inside the call surface as
        // reflective exceptions such as InvocationTargetException.
        SuppressionMethods.addSuppressedMethod?.invoke(cause, exception)
    }

    object SuppressionMethods {

        @JvmField
        val addSuppressedMethod: Method?

        @JvmField
        val getSuppressedMethod: Method?

        init {
            var addSuppressedMethod: Method? = null
            var getSuppressedMethod: Method? = null
            // getMethods returns only public methods, inherited ones included.
            val methods = Throwable::class.java.methods
            for (method in methods) {
                when (method.name) {
                    "addSuppressed" -> {
                        // Keeps the first overload whose last parameter type is Throwable and
                        // ignores later matches.
                        if (addSuppressedMethod == null) {
                            val params = method.parameterTypes
                            if (params.lastOrNull() == Throwable::class.java) {
                                addSuppressedMethod = method
                            }
                        }
                    }

                    "getSuppressed" -> {
                        if (getSuppressedMethod == null) {
                            getSuppressedMethod = method
                        }
                    }
                }
            }
            // The results are collected in locals and assigned once, since both fields are vals.
            this.addSuppressedMethod = addSuppressedMethod
            this.getSuppressedMethod = getSuppressedMethod
        }
    }
}
