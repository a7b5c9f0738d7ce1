/*
 * Same path data as PointPathProvider: a zero-length segment at 50,18.
 */
package app.drawable2

import paths.PathParser
import java.util.ArrayList

object PointPathProvider2 : () -> ArrayList<PathParser> {
  override fun invoke(): ArrayList<PathParser> {
    return PathParser.parse("m 50,18 0,0")
  }
}
