package adapters

import targets.Target

/** The adapter of a target. */
class TargetAdapter(val target: Target)
