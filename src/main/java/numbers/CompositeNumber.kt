package numbers

/** A 96-bit number held as three 32-bit words. */
class CompositeNumber(val high: UInt, val middle: UInt, val low: UInt)
