package app.types

/**
 * A value an [app.result.Outcome] can carry.
 */
interface Model
