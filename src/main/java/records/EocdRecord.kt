package records

/** The end of central directory record of a zip archive: what locates its entries. */
class EocdRecord(val commentByteCount: Int, val entryCount: Long, val centralDirectoryOffset: Long)
