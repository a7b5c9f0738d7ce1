/*
 * As a Function0, returns the result of a_2.b(Database.context) on each invocation.
 */
package app.cache

import f1.a_2

object DatabaseInstanceProvider : Function0<a_2> {
    override fun invoke(): a_2 {
        return a_2.b(Database.context)
    }
}
