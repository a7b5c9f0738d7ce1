/*
 * Declares an empty open base class, which MathUtils extends.
 */
package app.mathutil

open class MathBase
