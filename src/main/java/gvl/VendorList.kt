/*
 * A vendor list reduced to its metadata, which holds a version.
 */
package gvl

class VendorList(@JvmField val metadata: Metadata) {
    class Metadata(@JvmField val version: Int)
}
