package Ga

// Renamed runtime helpers: a lazy value and the exception of an unmatched switch.

class m_2<T>(initializer: () -> T) : Lazy<T> by lazy(initializer)

class x_2 : NoWhenBranchMatchedException()
