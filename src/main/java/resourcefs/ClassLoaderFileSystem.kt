package resourcefs

import okio.FileSystem
import okio.Path
import okio.Path.Companion.toPath

/** The resources of a class loader, read through the system file system. */
class ClassLoaderFileSystem(val classLoader: ClassLoader, val systemFileSystem: FileSystem) {
    companion object {
        val rootPath: Path = "/".toPath()
    }
}
