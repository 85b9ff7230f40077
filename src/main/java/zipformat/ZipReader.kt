/*
 * Parses zip central directory records from an okio source into ArchiveEntry values under
 * ClassLoaderFileSystem.rootPath, and indexes them by canonical path. readEntry expects the source
 * at a record start and leaves it at the start of the next one.
 */
package zipformat

import java.io.IOException
import okio.BufferedSource
import okio.Path
import resourcefs.ArchiveEntry
import resourcefs.ClassLoaderFileSystem

object ZipReader {
    /**
     * Negative values print as two's complement, so hex(-1) is "0xffffffff".
     */
    fun hex(value: Int): String = "0x" + Integer.toHexString(value)

    /** Reads one central directory record; a zip64 extra field supplies a 32-bit field set to all ones. */
    fun readEntry(source: BufferedSource): ArchiveEntry {
        val signature = source.readIntLe()
        if (signature != 33639248) throw IOException("bad zip: expected " + hex(33639248) + " but was " + hex(signature))
        source.skip(16L)
        // Masking keeps the unsigned 32-bit value: a raw -1 becomes 4294967295, the all-ones mark
        // that the zip64 checks compare against.
        val compressedSize = source.readIntLe().toLong() and 0xffffffffL
        val size = source.readIntLe().toLong() and 0xffffffffL
        val nameSize = source.readShortLe().toLong() and 0xffff
        val extraSize = source.readShortLe().toLong() and 0xffff
        val commentSize = source.readShortLe().toLong() and 0xffff
        source.skip(8L)
        var offset = source.readIntLe().toLong() and 0xffffffffL
        val name = source.readUtf8(nameSize)
        var extraLeft = extraSize
        while (extraLeft > 0L) {
            val headerId = source.readShortLe().toInt() and 0xffff
            val dataSize = source.readShortLe().toLong() and 0xffff
            var dataLeft = dataSize
            if (headerId == 1) {
                // Zip64 values come in this order, each only when its 32-bit field is all ones.
                if (size == 0xffffffffL) { source.readLongLe(); dataLeft -= 8 }
                if (compressedSize == 0xffffffffL) { source.readLongLe(); dataLeft -= 8 }
                if (offset == 0xffffffffL) { offset = source.readLongLe(); dataLeft -= 8 }
            }
            source.skip(dataLeft)
            // Each extra field has a 4-byte id and size header, so a 12-byte extra holding one
            // 8-byte field leaves extraLeft at zero.
            extraLeft -= 4 + dataSize
        }
        source.skip(commentSize)
        return ArchiveEntry(ClassLoaderFileSystem.rootPath / name, offset)
    }

    /**
     * When several entries share a canonical path, only the last one is kept.
     */
    fun buildIndex(entries: List<ArchiveEntry>): Map<Path, ArchiveEntry> = entries.associateBy { it.canonicalPath }
}
