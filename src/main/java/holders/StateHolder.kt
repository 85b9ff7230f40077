package holders

/** A holder of a state and its value. */
class StateHolder(val state: State)

class State(val value: Any?)
