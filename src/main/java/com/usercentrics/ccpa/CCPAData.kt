package com.usercentrics.ccpa

/** CCPA data: a version and three flags, written as a privacy string such as "1YN-" (null is "-"). */
class CCPAData(@JvmField val version: Int, @JvmField val a: Boolean?, @JvmField val b: Boolean?, @JvmField val c: Boolean?) {
    override fun toString(): String =
        version.toString() + listOf(a, b, c).joinToString("") { if (it == null) "-" else if (it) "Y" else "N" }

    companion object {
        fun parse(text: String): CCPAData {
            val flags = text.takeLast(3).map { if (it == '-') null else it == 'Y' }
            return CCPAData(text.dropLast(3).toInt(), flags[0], flags[1], flags[2])
        }
    }
}
