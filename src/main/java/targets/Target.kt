package targets

/** Something an adapter is made for. */
interface Target
