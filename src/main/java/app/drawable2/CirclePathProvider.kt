/*
 * Parses a closed circle of radius 32 centred at 50,50, drawn as four cubic segments starting at
 * 50,18.
 */
package app.drawable2

import paths.PathParser
import java.util.ArrayList

object CirclePathProvider : () -> ArrayList<PathParser> {
  override fun invoke(): ArrayList<PathParser> {
    return PathParser.parse("M 50,18 C 67.673112,18 82,32.326888 82,50 82,67.673112 67.673112,82 50,82 32.326888,82 18,67.673112 18,50 18,32.326888 32.326888,18 50,18 Z")
  }
}
