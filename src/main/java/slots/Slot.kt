package slots

/** The slot that a source fills. */
interface Slot
