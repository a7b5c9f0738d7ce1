/*
 * An ArrayList sized for three, filled in order with the given segments.
 */
package app.drawable2

import paths.PathParser as PathSegment
import java.util.ArrayList

class TripleShapeList(
  first: PathSegment,
  second: PathSegment,
  third: PathSegment
) : ArrayList<PathSegment?>(3) {
  init {
    add(first)
    add(second)
    add(third)
  }
}
