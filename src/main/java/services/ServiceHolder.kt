package services

import sources.Source

/** A service and the source it loads from. */
class ServiceHolder(val source: Source)
