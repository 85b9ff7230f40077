package fileio

import okio.FileSystem
import okio.Path
import resourcefs.ArchiveEntry

/** A zip archive read through a file system, with its entries by path. */
class ZipArchiveFileSystem(val zipPath: Path, val fileSystem: FileSystem, val index: Map<Path, ArchiveEntry>)
