package paths

import java.io.File
import okio.Path
import okio.Path.Companion.toOkioPath

object PathFunctions {
    fun toPath(file: File): Path = file.toOkioPath()

    /** Class files are left out of a resource archive. */
    fun shouldKeep(path: Path): Boolean = !path.name.endsWith(".class", ignoreCase = true)
}
