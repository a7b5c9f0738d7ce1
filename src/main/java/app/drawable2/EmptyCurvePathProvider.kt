/*
 * Parses a move plus four cubic segments and close, like the circle path, with every point
 * collapsed onto 50,50.
 */
package app.drawable2

import paths.PathParser
import java.util.ArrayList

object EmptyCurvePathProvider : () -> ArrayList<PathParser> {
  override fun invoke(): ArrayList<PathParser> {
    return PathParser.parse("M 50,50 C 50,50 50,50 50,50 50,50 50,50 50,50 50,50 50,50 50,50 50,50 50,50 50,50 Z")
  }
}
