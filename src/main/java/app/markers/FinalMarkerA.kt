/*
 * Declares an empty marker interface extending BaseMarker, with no members.
 */
package app.markers

interface FinalMarkerA : BaseMarker
