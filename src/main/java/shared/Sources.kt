/*
 * Wraps an okio source in a buffered one for reading.
 */
package shared

import okio.BufferedSource
import okio.Source
import okio.buffer

object Sources {
    fun buffer(source: Source): BufferedSource = source.buffer()
}
