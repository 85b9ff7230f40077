package records

/** Holds a reference of the given kind. */
class RefHolder(val kind: Int, val value: Any?)
