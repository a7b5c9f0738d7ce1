package paths

/**
 * One command of SVG path data: its letter ([type]; lower case for relative points) and its
 * numbers. Paths parsed from data of the same command layout can be morphed into each other
 * number by number.
 */
class PathParser(val type: Char, val params: FloatArray) {

    companion object {
        private val number = Regex("-?(?:\\d+\\.?\\d*|\\.\\d+)(?:[eE][-+]?\\d+)?")

        /** The commands of [pathData] in order: "m 36,10 14,8" gives one `m` with 36, 10, 14, 8. */
        fun parse(pathData: String): ArrayList<PathParser> {
            val nodes = ArrayList<PathParser>()
            val data = pathData.trim()
            var start = -1
            for (i in 0..data.length) {
                val atCommand = i < data.length && data[i].isLetter() && data[i] != 'e' && data[i] != 'E'
                if (i == data.length || atCommand) {
                    if (start >= 0) {
                        val numbers = number.findAll(data.substring(start + 1, i)).map { it.value.toFloat() }.toList()
                        nodes.add(PathParser(data[start], numbers.toFloatArray()))
                    }
                    start = i
                }
            }
            return nodes
        }
    }
}
