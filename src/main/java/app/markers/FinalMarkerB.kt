/*
 * Declares an empty marker interface under IntermediateMarker, so it is also a ChildMarker.
 */
package app.markers

interface FinalMarkerB : IntermediateMarker
