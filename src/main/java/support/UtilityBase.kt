/*
 * The sealed class has no body, so nothing can call its private constructor, and it has no
 * instances or subclasses.
 */
package support

sealed class UtilityBase private constructor()
