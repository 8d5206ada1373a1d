package unnamed

import java.io.File

object FileHelper {
    /**
     * Deletes a file, or a folder with everything in it.
     */
    fun delete(file: File): Boolean = file.deleteRecursively()
}
