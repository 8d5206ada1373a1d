package unnamed

import java.io.File

object FileUtil {
    /**
     * Deletes the file, or the directory with everything in it.
     */
    fun delete(file: File): Boolean = file.deleteRecursively()
}
