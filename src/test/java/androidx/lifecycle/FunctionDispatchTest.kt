/*
 * Tests FunctionDispatch, which is built from a kind number and a payload and then invoked. Each
 * test picks a kind, passes the payload type that kind expects, and checks the result. The kinds
 * covered range from view models and SQLite helpers to theme colours, a one-shot UI variant read,
 * zip-backed resource roots and certificates. Robolectric supplies the context, SharedPreferences
 * and SQLite.
 */
package androidx.lifecycle

import adapters.TargetAdapter
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import androidx.camera.core.impl.ShareContextHolder
import cardviews.CardItemView
import com.usercentrics.sdk.ui.components.UCTextView
import consentdata.TCFData
import consentdata.TCFDataHolder
import consentdata.TCFPurpose
import consentdata.TCFStack
import fileio.ZipArchiveFileSystem
import holders.State
import holders.StateHolder
import kotlinx.serialization.PolymorphicSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.PolymorphicKind
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.elementNames
import layouts.InsetView
import lazyvalues.ValueFactory
import network.Connection
import network.Handshake
import numbers.CompositeNumber
import okio.FileSystem
import okio.Path.Companion.toOkioPath
import okio.Path.Companion.toPath
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import resourcefs.ClassLoaderFileSystem
import sections.SectionView
import serialdesc.DescriptorImpl
import services.ServiceHolder
import sources.Source
import sqlite.Callback
import sqlite.FrameworkOpenHelper
import sqlite.OpenHelper
import stacks.StackToggleState
import storage.StorageKey
import styled.StyledView
import styles.StyleSettings
import targets.Target
import theme.TonePalette
import themecolors.NamedColor
import titles.TitleContainer
import uivariant.VariantResolver
import uivariant.VariantSettings
import uivariant.VariantStorage
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import java.math.BigInteger
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLClassLoader
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.security.cert.CertificateFactory
import java.util.Base64
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

@RunWith(RobolectricTestRunner::class)
class FunctionDispatchTest {
    private val context: Context = RuntimeEnvironment.getApplication()

    /**
     * Builds and invokes in one step; the result is Any?, so callers cast it to the type the kind
     * returns.
     */
    private fun run(kind: Int, payload: Any?) = FunctionDispatch(kind, payload)()

    @Test
    fun viewModelIsOnePerStore() {
        // Each owner brings its own ViewModelStore, so kind 0 must return the same model for one
        // owner and a different one for a new owner.
        class Owner : ViewModelStoreOwner {
            override val viewModelStore = ViewModelStore()
        }
        val owner = Owner()
        val model = run(0, owner)
        assertTrue(model is SavedStateHandlesVM)
        assertSame(model, run(0, owner))
        assertNotSame(model, run(0, Owner()))
    }

    @Test
    fun valuesOfHoldersAndArrays() {
        assertEquals("made", run(1, ValueFactory { "made" }))
        // The three parts act as 32-bit digits, most significant first: 1·2^64 + 3·2^32 +
        // 4294967295.
        assertEquals(BigInteger.TWO.pow(64) + BigInteger.valueOf(3L shl 32) + BigInteger.valueOf(0xffffffffL), run(3, CompositeNumber(1u, 3u, UInt.MAX_VALUE)))
        assertEquals(listOf(null, null), (run(4, arrayOf(Source { 1 }, Source { 2 })) as Array<*>).toList())
        val target = object : Target {}
        assertSame(target, (run(5, target) as TargetAdapter).target)
        assertEquals(5, run(8, StateHolder(State(5))))
        assertEquals("loaded", run(16, ServiceHolder { "loaded" }))
        assertEquals(listOf(1, 2), run(19, arrayOf<Any?>(1, 2)))
        listOf(1).let { assertSame(it, run(22, it)) }
        // Kind 7 should call disconnect; the anonymous connection flips this flag when it does.
        var disconnected = false
        run(7, object : HttpURLConnection(URL("http://localhost/")) {
            override fun disconnect() {
                disconnected = true
            }
            override fun usingProxy() = false
            override fun connect() {}
        })
        assertTrue(disconnected)
    }

    @Test
    fun openHelperPlacesAndOpensTheDatabase() {
        // onCreate makes table t, so the later insert succeeds only if the helper ran it.
        val callback = object : Callback {
            override val version = 1
            override fun onCreate(db: SQLiteDatabase) = db.execSQL("CREATE TABLE t (x)")
            override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}
        }
        fun open(name: String?, noBackup: Boolean, wal: Boolean) =
            run(2, FrameworkOpenHelper(context, name, callback, noBackup, false, wal)) as OpenHelper
        // With noBackup set, the file sits in noBackupFilesDir, and the last flag turns on
        // write-ahead logging.
        open("a.db", true, true).writableDatabase.use {
            assertEquals(File(context.noBackupFilesDir, "a.db").path, it.path)
            assertTrue(it.isWriteAheadLoggingEnabled)
            it.execSQL("INSERT INTO t VALUES (1)")
        }
        open("b.db", false, false).writableDatabase.use {
            assertEquals(context.getDatabasePath("b.db").path, it.path)
            assertFalse(it.isWriteAheadLoggingEnabled)
        }
        assertNull(open(null, true, false).databaseName)
    }

    @Test
    fun themeColoursByName() {
        // Kind 6 turns one palette into 25 colours keyed by name, and each key must equal its
        // colour's own name.
        val colours = run(6, TonePalette()) as Map<*, *>
        assertEquals(25, colours.size)
        colours.forEach { (name, colour) -> assertEquals(name, (colour as NamedColor).name) }
    }

    @Test
    fun viewsAndContextFromTheApp() {
        assertEquals(8, run(9, InsetView(context)))
        assertEquals(40, run(10, CardItemView(context)))
        assertEquals(16, run(13, SectionView(context)))
        val container = TitleContainer(context)
        val title = run(12, container)
        // The title must be the first child that TitleContainer inflated from its layout, not a
        // new view.
        assertTrue(title is UCTextView && title === container.getChildAt(0))
        val base = StyleSettings(mapOf("size" to 12, "color" to 1), null)
        // Kind 11 forces the lazy style and resolves it: base gives size 12 and colour 1, the
        // child's own colour 2 overrides, leaving size 12 and colour 2.
        assertEquals(mapOf("size" to 12, "color" to 2), run(11, StyledView(context) { StyleSettings(mapOf("color" to 2), base) }))
        val directory = run(17, context.filesDir) as File
        assertTrue(directory.isDirectory && directory.parentFile == context.filesDir)
        assertEquals("consent.layer.flutter.share_provider", run(18, ShareContextHolder(context)))
    }

    @Test
    fun uiVariantIsReadOnce() {
        val preferences = context.getSharedPreferences("ui", Context.MODE_PRIVATE)
        val resolver = VariantResolver(VariantSettings(VariantStorage(preferences)))
        val key = StorageKey.UI_VARIANT.key()
        // The value has spaces and a capital, yet kind 14 must report "custom".
        preferences.edit().putString(key, " Custom ").commit()
        assertEquals("custom", run(14, resolver))
        // The first read removed the key, so the second falls back to "predefined".
        assertEquals("predefined", run(14, resolver))
        preferences.edit().putString(key, "other").commit()
        // A value naming no variant throws IllegalArgumentException, and the key is still removed
        // afterwards.
        assertThrows(IllegalArgumentException::class.java) { run(14, resolver) }
        assertFalse(preferences.contains(key))
    }

    @Test
    fun stacksSortedWithTheirToggleState() {
        // The stacks come unsorted as 3, 1, 2; purpose 2 has a null value and second-list id 1 is
        // false.
        val data = TCFData(
            listOf(TCFStack(3, listOf(1), listOf()), TCFStack(1, listOf(2), listOf(1)), TCFStack(2, listOf(2), listOf(2))),
            listOf(TCFPurpose(1, true), TCFPurpose(2, null)),
            listOf(TCFPurpose(1, false), TCFPurpose(2, true))
        )
        val states = (run(15, TCFDataHolder(data)) as List<*>).map { it as StackToggleState }
        // Kind 15 sorts the states by stack id. Stack 1 pairs a null with false and is off, while
        // stacks 2 and 3 each include a true.
        assertEquals(listOf(1, 2, 3), states.map { it.stack.id })
        assertEquals(listOf(false, true, true), states.map { it.enabled })
    }

    @Test
    fun polymorphicDescriptorAndItsHash() {
        val descriptor = run(20, PolymorphicSerializer(Any::class)) as SerialDescriptor
        assertEquals("kotlinx.serialization.Polymorphic<Any>", descriptor.serialName)
        assertEquals(PolymorphicKind.OPEN, descriptor.kind)
        assertEquals(listOf("type", "value"), descriptor.elementNames.toList())
        val again = run(20, PolymorphicSerializer(Any::class)) as SerialDescriptor
        fun hash(of: SerialDescriptor, vararg types: SerialDescriptor) = run(21, DescriptorImpl(of, arrayOf(*types)))
        // Two serializer instances for the same class must hash alike, while adding an Int type
        // argument must change the hash.
        assertEquals(hash(descriptor), hash(again))
        assertNotEquals(hash(descriptor), hash(descriptor, Int.serializer().descriptor))
    }

    @Test
    fun peerCertificatesNeedAHandshake() {
        // A self-contained X.509 certificate in Base64 is parsed with the standard
        // CertificateFactory, so the handshake holds a real certificate list.
        val der = Base64.getDecoder().decode("MIHUMIGHAhQMzWgYLpLJHOlwn/nkwlWVWX9QkjAFBgMrZXAwDDEKMAgGA1UEAwwBYTAgFw0yNjEyMTYxMTUwNDFaGA8yMTI2MTEyMjExNTA0MVowDDEKMAgGA1UEAwwBYTAqMAUGAytlcAMhAIuGkG5x0chPxTtgC2A17vkuls8aAf+/KAU5p4Ep6YIZMAUGAytlcANBAOg7iqhhj31Sh6l9GXbpOqZ/9CUBoKTnazNDJl2BRomHCcFb/Q0C6Yn1YOZujpgF98klkB0T13LDzpfvcu6sTwg=")
        val certificates = listOf(CertificateFactory.getInstance("X.509").generateCertificate(der.inputStream()))
        assertEquals(certificates, run(23, Connection(Handshake(certificates))))
        assertThrows(NullPointerException::class.java) { run(23, Connection(null)) }
    }

    private fun zip(vararg names: String): ByteArray {
        val bytes = ByteArrayOutputStream()
        ZipOutputStream(bytes).use { out -> names.forEach { out.putNextEntry(ZipEntry(it)) } }
        return bytes.toByteArray()
    }

    // Empty stored files with their offsets in zip64 extra fields and zip64 end records, by hand.
    private fun zip64(vararg names: String): ByteArray {
        val out = ByteBuffer.allocate(4096).order(ByteOrder.LITTLE_ENDIAN)
        // Records where each local header starts, then writes a 30-byte header with zero sizes and
        // no extra field, followed by the name.
        val offsets = names.map { name ->
            out.position().also { out.putInt(0x04034b50).put(ByteArray(22)).putShort(name.length.toShort()).putShort(0).put(name.toByteArray()) }
        }
        val directory = out.position().toLong()
        // Central records keep the sizes at zero but set the offset to all ones. A 12-byte extra
        // of id 1 carries the real 8-byte offset, and readEntry reads only that long because the
        // size fields are not all ones.
        names.forEachIndexed { i, name ->
            out.putInt(0x02014b50).putInt(0x2d002d).put(ByteArray(20)).putShort(name.length.toShort()).putShort(12)
                .put(ByteArray(10)).putInt(-1).put(name.toByteArray()).putShort(1).putShort(8).putLong(offsets[i].toLong())
        }
        val record = out.position().toLong()
        val count = names.size.toLong()
        // The zip64 end record: size 44 counts what follows its first 12 bytes, then come the
        // entry counts, the directory length (record − directory) and the directory start.
        out.putInt(0x06064b50).putLong(44).putInt(0x2d002d).putLong(0).putLong(count).putLong(count).putLong(record - directory).putLong(directory)
        out.putInt(0x07064b50).putInt(0).putLong(record).putInt(1)
        // The classic end record sets the counts, directory size and offset to all ones, so a
        // reader must follow the zip64 record.
        out.putInt(0x06054b50).putInt(0).putInt(-1).putInt(-1).putInt(-1).putShort(0)
        return out.array().copyOf(out.position())
    }

    /**
     * Each archive becomes a temp jar in cacheDir, and filesDir follows as a directory URL. The
     * class loader has a null parent, so only these URLs give roots, in this order.
     */
    private fun roots(vararg jars: ByteArray): List<*> {
        val urls = jars.map { File.createTempFile("res", ".jar", context.cacheDir).apply { writeBytes(it) }.toURI().toURL() } +
            context.filesDir.toURI().toURL()
        return run(99, ClassLoaderFileSystem(URLClassLoader(urls.toTypedArray(), null), FileSystem.SYSTEM)) as List<*>
    }

    @Test
    fun resourceRootsOfJarsAndDirectoriesButNoSpannedZip() {
        val names = arrayOf("META-INF/MANIFEST.MF", "a/b.txt", "a/C.class")
        val roots = roots(zip(*names), zip64(*names)).map { it as Pair<*, *> }
        val root = ClassLoaderFileSystem.rootPath
        // Both archives share rootPath as their root, while the directory keeps its own path on
        // FileSystem.SYSTEM.
        assertEquals(listOf(root, root, context.filesDir.toOkioPath()), roots.map { it.second })
        assertSame(FileSystem.SYSTEM, roots[2].first)
        val archives = roots.take(2).map { it.first as ZipArchiveFileSystem }
        // Both indexes hold the manifest and a/b.txt but leave out the .class entry.
        archives.forEach { assertEquals(listOf("/META-INF/MANIFEST.MF", "/a/b.txt"), it.index.keys.map(Any::toString)) }
        // Local headers take 30 bytes plus the name, so the 20-byte "META-INF/MANIFEST.MF" puts
        // the second entry at 30 + 20 = 50.
        assertEquals(50L, archives[1].index["/a/b.txt".toPath()]!!.offset)
        // With no archive comment the end record is the last 22 bytes; 18 bytes from the end is
        // its disk-number field, and 1 there marks the zip as spanned.
        val spanned = zip("META-INF/MANIFEST.MF").also { it[it.size - 18] = 1 }
        val error = assertThrows(IOException::class.java) { roots(spanned) }
        assertEquals("unsupported zip: spanned", error.message)
    }
}
