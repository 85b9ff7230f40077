package state

/** Where the layer starts: [acceptAll] overrides the layer defaults, [page] the first tab. */
class InitialState(val acceptAll: Boolean?, val page: Int?)
