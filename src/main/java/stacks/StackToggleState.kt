package stacks

import consentdata.TCFStack

/** A TCF stack with the state of its toggle. */
class StackToggleState(val enabled: Boolean, val stack: TCFStack)
