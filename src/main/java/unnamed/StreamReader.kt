/*
 * Reads all remaining bytes of a stream as one UTF-8 string.
 */
package unnamed

import java.io.InputStream

object StreamReader {
    fun toString(inputStream: InputStream): String = inputStream.bufferedReader().readText()
}
