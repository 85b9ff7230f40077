package numbers

/** A 96-bit number held as three 32-bit words. */
class CompositeNumber(val high: Int, val middle: Int, val low: Int)
