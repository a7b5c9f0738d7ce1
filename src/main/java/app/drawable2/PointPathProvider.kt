/*
 * Parses a zero-length segment, a single point at 50,18.
 */
package app.drawable2

import paths.PathParser
import java.util.ArrayList

object PointPathProvider : () -> ArrayList<PathParser> {
  override fun invoke(): ArrayList<PathParser> {
    return PathParser.parse("m 50,18 0,0")
  }
}
