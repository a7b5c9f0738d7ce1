package app.markers

/**
 * Root of the marker interfaces; ChildMarker and FinalMarkerA extend it.
 */
interface BaseMarker
