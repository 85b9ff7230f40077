package sorting

import consentdata.TCFStack

/** One comparator type for many callers; kind picks the order. Kind 8 orders TCF stacks by id. */
class SortComparator(private val kind: Int) : Comparator<TCFStack> {
    override fun compare(a: TCFStack, b: TCFStack): Int = when (kind) {
        8 -> a.id.compareTo(b.id)
        else -> throw IllegalArgumentException("Unknown kind $kind")
    }
}
