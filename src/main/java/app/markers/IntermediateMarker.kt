/*
 * Declares an empty marker interface extending ChildMarker, and through it BaseMarker.
 */
package app.markers

interface IntermediateMarker : ChildMarker
