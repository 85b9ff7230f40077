package resourcefs

import okio.Path

/** An entry of a zip archive: its path and the offset of its local header. */
class ArchiveEntry(val canonicalPath: Path, val offset: Long)
