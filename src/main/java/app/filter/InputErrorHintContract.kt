package app.filter

/**
 * The page of a typed-in range that shows a hint when a bound is not accepted.
 */
interface InputErrorHintContract
