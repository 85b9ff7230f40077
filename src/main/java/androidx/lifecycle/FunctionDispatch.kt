/*
 * Works as a zero-argument function whose result depends on the integer kind and the untyped
 * payload passed to the constructor. invoke switches on kind and handles most kinds itself. It
 * hands kinds 9, 10, 13 and 21 to intResult and kinds 14 and 18 to stringResult. Every kind it
 * does not list goes to listResult, where any kind other than 15, 22 or 23 scans the class path
 * for file system roots. Both fields are read-only, so each instance always produces the same kind
 * of result. The payload must have the type that its kind's branch casts to, or the call throws
 * ClassCastException.
 */
package androidx.lifecycle

import actions.BuildAction
import adapters.TargetAdapter
import targets.Target

import androidx.camera.core.impl.ShareContextHolder

import cardviews.CardItemView
import consentdata.TCFDataHolder
import fileio.ZipArchiveFileSystem
import holders.StateHolder
import layouts.InsetView
import lazyvalues.ValueFactory
import network.Connection
import numbers.CompositeNumber
import paths.PathFunctions
import records.EocdRecord
import records.RefHolder
import resourcefs.ArchiveEntry
import resourcefs.ClassLoaderFileSystem
import runtime.DescriptorHashing
import sections.SectionView
import serialdesc.ContextBoundDescriptor
import serialdesc.DescriptorImpl
import kotlinx.serialization.descriptors.PolymorphicKind as PolymorphicKinds
import serializers.PolymorphicValueSerializer
import services.ServiceHolder
import shared.ArrayFunctions
import shared.DescriptorBuilders
import shared.Sources
import shared.StringChecks
import slots.Slot
import sorting.SortComparator
import sources.Source
import sqlite.FrameworkOpenHelper
import sqlite.OpenHelper
import stacks.StackToggleState
import storage.StorageKey
import styled.StyledView
import styles.StyleSettings
import text.Concatenation
import textsearch.StringSearch
import theme.TonePalette
import themecolors.Accent
import themecolors.BackgroundSurfaces
import themecolors.DerivedColor
import themecolors.FixedColor
import themecolors.IndexedColor
import themecolors.ListedColor
import themecolors.NamedColor
import themecolors.Neutral
import themevariants.NeutralVariant
import titles.TitleContainer
import uivariant.VariantResolver
import variants.UIVariant
import zipformat.ZipReader

import com.usercentrics.sdk.ui.components.UCTextView

import consent.layer.R

import java.io.File
import java.io.IOException
import java.math.BigInteger
import java.net.HttpURLConnection
import java.net.URI
import java.security.cert.X509Certificate
import java.util.ArrayList
import java.util.Collections

import kotlin.jvm.internal.Lambda

import kotlinx.serialization.descriptors.SerialDescriptor

/**
 * Extending Lambda with arity 0 and implementing () -> Any? lets one instance be passed anywhere a
 * no-argument function is expected.
 */
class FunctionDispatch(val kind: Int, val payload: Any?) : Lambda<Any?>(0), () -> Any? {

    /**
     * Reached from invoke's fallback branch, so every kind not listed there lands here, and any
     * kind not listed here is treated as a ClassLoaderFileSystem.
     */
    fun listResult(): List<*> {
        return when (kind) {
            15 -> {
                val tcfData = (payload as TCFDataHolder).tcfData

                val comparator = SortComparator(8)
                // Stacks are sorted by the comparator before the toggle states are built, so the
                // returned list follows that order and not the order in tcfData.
                val stacks = tcfData.stacks.sortedWith(comparator)
                val sortedStacks = ArrayList<StackToggleState>()
                for (stack in stacks) {
                    // A stack counts as enabled if any purpose or special feature whose id it
                    // lists has consent exactly true; null and false do not count. For example,
                    // purposes 1 (consent null) and 2 (consent true) make the stack enabled.
                    val stackPurposes = tcfData.purposes.filter { it.id in stack.purposeIds }
                    val stackFeatures = tcfData.specialFeatures.filter { it.id in stack.specialFeatureIds }
                    val hasEnabledComponent = stackPurposes.any { it.consent == true }
                        || stackFeatures.any { it.consent == true }
                    sortedStacks.add(StackToggleState(hasEnabledComponent, stack))
                }

                // toList returns a read-only copy of the built list.
                sortedStacks.toList()
            }
            // The cast is unchecked, so the payload list is returned as is, with no copy and no
            // element checks.
            22 -> payload as List<*>
            23 -> {
                val connection = payload as Connection
                // The !! throws NullPointerException when the connection has no handshake, and any
                // peer certificate that is not an X509Certificate throws ClassCastException.
                val acceptedIssuers = connection.handshake!!.peerCertificates()
                acceptedIssuers.map { it as X509Certificate }
            }
            else -> {
                // Builds the class loader's roots from two sources. Plain directories come from
                // getResources(""), and archives are found through their manifest URLs. Archive
                // roots come first in the result.
                val resourceFileSystem = payload as ClassLoaderFileSystem
                val classLoader = resourceFileSystem.classLoader
                val resList = Collections.list(classLoader.getResources(""))

                val resourcesList = run {
                    val mappedResult = ArrayList<Pair<Any?, Any?>>()
                    for (item in resList) {
                        val contextInstance = resourceFileSystem.systemFileSystem
                        // Only file: URLs become directory roots, so entries with other protocols,
                        // such as jar:, are dropped here.
                        val root = if (item.protocol != "file") {
                            null
                        } else {
                            val fileObj = File(item.toURI())
                            Pair(contextInstance, PathFunctions.toPath(fileObj))
                        }
                        if (root != null) {
                            mappedResult.add(root)
                        }
                    }
                    mappedResult
                }

                // Each jar on the class path exposes its manifest, and that URL is used to locate
                // the archive file itself.
                val moreResList = Collections.list(classLoader.getResources("META-INF/MANIFEST.MF"))
                val manifestResources = run {
                    val finalList = ArrayList<Pair<Any?, Any?>>()
                    for (filePath in moreResList) {
                        val itemStrip = filePath.toString()
                        val systemFileSystem = resourceFileSystem.systemFileSystem

                        val resultChild = if (StringSearch.startsWith(itemStrip, "jar:file:", false)) {
                            // The search starts at index 6, inside the "jar:file:" prefix.
                            // substring(4, excIndex) then strips "jar:" and everything from the
                            // "!" onward. For example, "jar:file:/a/b.jar!/META-INF/MANIFEST.MF"
                            // becomes "file:/a/b.jar", and a URL with no "!" is skipped.
                            val excIndex = StringSearch.find(itemStrip, "!", 6)
                            if (excIndex == -1) {
                                null
                            } else {
                                val strip = itemStrip.substring(4, excIndex)
                                val uriBase = URI.create(strip)
                                val zipPath = PathFunctions.toPath(File(uriBase))
                                // The archive is opened read-only, and use closes the handle once
                                // the index has been built, also when an IOException is thrown.
                                val zipFileSystem = systemFileSystem.openReadOnly(zipPath).use { fileHandle ->
                                    var scanOffset = fileHandle.size() - 22
                                    if (scanOffset < 0L) {
                                        throw IOException("not a zip: size=" + fileHandle.size())
                                    }
                                    // The backward scan is capped at 65536 bytes because the
                                    // trailing comment's length field is 16 bits. A 100-byte file
                                    // is scanned from offset 78 down to max(78 - 65536, 0) = 0.
                                    val stopOffset = Math.max(scanOffset - 65536L, 0L)
                                    lateinit var record: EocdRecord
                                    // Scan backwards for the end of central directory record
                                    while (true) {
                                        val source = Sources.buffer(fileHandle.source(scanOffset))
                                        try {
                                            // A fresh buffered source is opened at every candidate
                                            // offset, and the finally block closes it whether or
                                            // not the signature matches.
                                            if (source.readIntLe() == 101010256) {
                                                // The 16-bit fields are masked with 0xffff so they
                                                // read as unsigned. The archive is rejected as
                                                // spanned unless both disk numbers are 0 and the
                                                // disk entry count equals the total.
                                                val diskNumber = source.readShortLe().toInt() and 0xffff
                                                val diskWithCentralDir = source.readShortLe().toInt() and 0xffff
                                                val entryCount = (source.readShortLe().toInt() and 0xffff).toLong()
                                                val totalEntryCount = (source.readShortLe().toInt() and 0xffff).toLong()
                                                if (entryCount != totalEntryCount || diskNumber != 0 || diskWithCentralDir != 0) {
                                                    throw IOException("unsupported zip: spanned")
                                                }
                                                // Skips the four-byte central directory size, which
                                                // is not used here.
                                                source.skip(4L)
                                                // The offset is masked to read as an unsigned 32-bit
                                                // value, so offsets above 2^31 stay positive.
                                                val centralDirectoryOffset = source.readIntLe().toLong() and 0xffffffffL
                                                val commentByteCount = source.readShortLe().toInt() and 0xffff
                                                record = EocdRecord(commentByteCount, entryCount, centralDirectoryOffset)
                                                // Reads past the comment without keeping it; only
                                                // its length is stored in the record.
                                                source.readUtf8(commentByteCount.toLong())
                                                break
                                            }
                                        } finally {
                                            source.close()
                                        }
                                        // Moves back one byte per attempt. It fails once the scan
                                        // passes stopOffset without finding the signature.
                                        scanOffset -= 1L
                                        if (scanOffset < stopOffset) {
                                            throw IOException("not a zip: end of central directory signature not found")
                                        }
                                    }

                                    // A zip64 locator may precede the end of central directory record
                                    val zip64LocatorOffset = scanOffset - 20
                                    // The zip64 locator occupies the 20 bytes just before the end
                                    // record, so it is only looked for when that position is past
                                    // the start of the file.
                                    if (zip64LocatorOffset > 0L) {
                                        Sources.buffer(fileHandle.source(zip64LocatorOffset)).use { locator ->
                                            if (locator.readIntLe() == 117853008) {
                                                val locatorDisk = locator.readIntLe()
                                                val zip64RecordOffset = locator.readLongLe()
                                                // The locator's total disk count must be 1 and its
                                                // disk number 0; otherwise the archive is treated as
                                                // spanned.
                                                if (locator.readIntLe() != 1 || locatorDisk != 0) {
                                                    throw IOException("unsupported zip: spanned")
                                                }
                                                Sources.buffer(fileHandle.source(zip64RecordOffset)).use { zip64Source ->
                                                    val signature = zip64Source.readIntLe()
                                                    if (signature != 101075792) {
                                                        throw IOException(
                                                            "bad zip: expected " + ZipReader.hex(101075792)
                                                                    + " but was " + ZipReader.hex(signature)
                                                        )
                                                    }
                                                    // Skips the zip64 record's size field and its two
                                                    // version fields, 12 bytes in all.
                                                    zip64Source.skip(12L)
                                                    val diskNumber = zip64Source.readIntLe()
                                                    val diskWithCentralDir = zip64Source.readIntLe()
                                                    val zip64EntryCount = zip64Source.readLongLe()
                                                    // The second readLongLe is the total entry count,
                                                    // which must equal the count on this disk.
                                                    if (zip64EntryCount != zip64Source.readLongLe() || diskNumber != 0 || diskWithCentralDir != 0) {
                                                        throw IOException("unsupported zip: spanned")
                                                    }
                                                    // Skips the 8-byte central directory size before
                                                    // reading its 64-bit offset.
                                                    zip64Source.skip(8L)
                                                    val zip64DirectoryOffset = zip64Source.readLongLe()
                                                    // Keeps the comment length from the classic record
                                                    // but replaces the entry count and directory offset
                                                    // with their 64-bit values.
                                                    record = EocdRecord(record.commentByteCount, zip64EntryCount, zip64DirectoryOffset)
                                                }
                                            }
                                        }
                                    }

                                    val entries = ArrayList<ArchiveEntry>()
                                    // Entries are read one after another from the central
                                    // directory offset, exactly entryCount times, from a single
                                    // buffered source.
                                    Sources.buffer(fileHandle.source(record.centralDirectoryOffset)).use { source ->
                                        for (index in 0L until record.entryCount) {
                                            val entry = ZipReader.readEntry(source)
                                            // A local header at or past the central directory
                                            // cannot be valid, so the whole archive is rejected,
                                            // not just that entry.
                                            if (entry.offset >= record.centralDirectoryOffset) {
                                                throw IOException("bad zip: local file header offset >= central directory offset")
                                            }
                                            // Only entries whose canonical path passes
                                            // PathFunctions.shouldKeep are indexed; the others are
                                            // read and dropped.
                                            if (PathFunctions.shouldKeep(entry.canonicalPath)) {
                                                entries.add(entry)
                                            }
                                        }
                                    }
                                    ZipArchiveFileSystem(zipPath, systemFileSystem, ZipReader.buildIndex(entries))
                                }
                                // Each archive is paired with the shared root path, while
                                // directory roots are paired with their own directory path.
                                Pair(zipFileSystem, ClassLoaderFileSystem.rootPath)
                            }
                        } else {
                            null
                        }

                        if (resultChild != null) {
                            finalList.add(resultChild)
                        }
                    }
                    finalList
                }
                // Archive roots are placed before the directory roots in the combined list.
                manifestResources + resourcesList
            }
        }
    }

    /**
     * Reached from invoke for kinds 9, 10, 13 and 21; any kind other than 9, 10 or 13 is hashed as
     * a DescriptorImpl.
     */
    fun intResult(): Int {
        return when (kind) {
            9 -> {
                (payload as InsetView).getResources()
                    .getDimensionPixelOffset(R.dimen.consent_inset)
            }
            10 -> {
                (payload as CardItemView).getContext().getResources()
                    .getDimension(R.dimen.consent_card_item_size).toInt()
            }
            13 -> {
                (payload as SectionView).getResources()
                    .getDimensionPixelOffset(R.dimen.consent_section_inset)
            }
            else -> {
                val envelope = payload as DescriptorImpl
                // The hash covers the descriptor together with its type parameter descriptors.
                DescriptorHashing.hashCodeOf(envelope, envelope.typeParameterDescriptors)
            }
        }
    }

    override fun invoke(): Any? {
        return when (kind) {
            // Fetches the view model stored under this fixed key in the owner's store, creating it
            // on first use. Repeated calls with the same owner return the same instance.
            0 -> ViewModelProvider(payload as ViewModelStoreOwner, SavedStateHandlesFactory())
                .get("androidx.lifecycle.internal.SavedStateHandlesVM", SavedStateHandlesVM::class.java)
            1 -> (payload as ValueFactory).create()
            2 -> {
                val host = payload as FrameworkOpenHelper
                // The path is moved into the no-backup files directory only when a name exists and
                // the flag is set; otherwise the name is passed through unchanged, null included.
                if (host.name != null && host.useNoBackupDirectory) {
                    OpenHelper(host.context, File(host.context.getNoBackupFilesDir(), host.name).getAbsolutePath(), RefHolder(14, null), host.callback, host.allowDataLoss).also { it.setWriteAheadLoggingEnabled(host.writeAheadLoggingEnabled) }
                } else {
                    OpenHelper(host.context, host.name, RefHolder(14, null), host.callback, host.allowDataLoss).also { it.setWriteAheadLoggingEnabled(host.writeAheadLoggingEnabled) }
                }
            }
            3 -> {
                val number = payload as CompositeNumber
                // Joins three parts as (high << 64) | (middle << 32) | low. With non-negative
                // parts high = 1, middle = 0 and low = 2, the result is 2^64 + 2.
                BigInteger.valueOf(number.high.toLong()).shiftLeft(32).or(BigInteger.valueOf(number.middle.toLong()))
                    .shiftLeft(32).or(BigInteger.valueOf(number.low.toLong()))
            }
            // Returns an array of nulls with one slot per source; callers fill it later.
            4 -> arrayOfNulls<Slot>((payload as Array<Source>).size)
            5 -> TargetAdapter(payload as Target)
            6 -> {
                val tonePalette = payload as TonePalette
                val backgroundSurfaces = BackgroundSurfaces(tonePalette)
                val accent = Accent()
                val neutralVariant = NeutralVariant(tonePalette)
                val neutral = Neutral(tonePalette, tonePalette, neutralVariant, 0)
                val neutralVariant2 = NeutralVariant(tonePalette)
                // The list order matters: associateBy keeps the last color when two share a name,
                // and the resulting map iterates in list order.
                val colors = listOf<NamedColor>(backgroundSurfaces, accent, neutral,
                    Neutral(tonePalette, tonePalette, neutralVariant2, 1),
                    IndexedColor(7), IndexedColor(8), ListedColor(), IndexedColor(6), IndexedColor(0), IndexedColor(1),
                    DerivedColor(), IndexedColor(2), IndexedColor(3),
                    IndexedColor(9), IndexedColor(11), IndexedColor(10), IndexedColor(12), IndexedColor(13),
                    IndexedColor(14), IndexedColor(16), IndexedColor(4), IndexedColor(15), IndexedColor(17), IndexedColor(5), FixedColor())

                colors.associateBy { it.name }
            }
            7 -> {
                (payload as HttpURLConnection).disconnect()
                // Returns Unit explicitly so this branch still yields a value of type Any?.
                Unit
            }
            // Reads the holder's current state value at call time; it is not kept.
            8 -> (payload as StateHolder).state.value
            9, 10, 13, 21 -> intResult()
            11 -> {
                ((payload as StyledView).styleLazy.value as StyleSettings).resolve()
            }
            12 -> {
                (payload as TitleContainer).findViewById<UCTextView?>(R.id.consent_title)
            }
            14, 18 -> stringResult()
            16 -> {
                (payload as ServiceHolder).source.load()
            }
            17 -> {
                // The result of mkdirs is ignored, so the File is returned whether or not the
                // directory could be created.
                File(payload as File, "usercentrics").also { it.mkdirs() }
            }
            19 -> {
                ArrayFunctions.fromArray(payload as Array<Any?>)
            }
            20 -> {
                val serializer = payload as PolymorphicValueSerializer
                // Builds an open polymorphic descriptor with no element descriptors, passing the
                // serializer to its build action.
                val deserializerDescriptor = DescriptorBuilders.build(
                    "kotlinx.serialization.Polymorphic",
                    PolymorphicKinds.OPEN, arrayOf<SerialDescriptor>(),
                    BuildAction(21, serializer)
                )
                // Binds the descriptor to the serializer's base class.
                ContextBoundDescriptor(deserializerDescriptor, serializer.baseClass)
            }
            else -> listResult()
        }
    }

    /**
     * Reached from invoke for kinds 14 and 18; any kind other than 14 is treated as a share
     * context holder.
     */
    fun stringResult(): String {
        return when (kind) {
            14 -> {
                val resolver = payload as VariantResolver
                val storage = resolver.settings.storage
                val key = StorageKey.UI_VARIANT
                var variantValue: UIVariant? = null
                // A stored variant is consumed once: after normalization yields a name, the key is
                // removed before valueOf runs. valueOf throws IllegalArgumentException if the name
                // is not a UIVariant constant.
                val storedValue = storage.getString(key.key(), null)
                if (storedValue != null) {
                    val variantName = StringChecks.normalizeOrNull(storedValue)
                    if (variantName != null) {
                        storage.remove(key.key())
                        variantValue = UIVariant.valueOf(variantName)
                    }
                }
                // Falls back to "predefined" when nothing is stored or normalization returns null.
                variantValue?.name ?: "predefined"
            }
            else -> {
                val share = payload as ShareContextHolder
                // Appends the suffix to the app's package name, so "com.example" becomes
                // "com.example.flutter.share_provider".
                Concatenation.concat(share.context().getPackageName(), ".flutter.share_provider")
            }
        }
    }
}
