/*
 * Parses one open segment from 36,10 to 50,18 in relative coordinates.
 */
package app.drawable2

import paths.PathParser
import java.util.ArrayList

object LinePathProvider : () -> ArrayList<PathParser> {
  override fun invoke(): ArrayList<PathParser> {
    return PathParser.parse("m 36,10 14,8")
  }
}
