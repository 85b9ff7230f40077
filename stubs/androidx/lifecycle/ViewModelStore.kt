package androidx.lifecycle

// Stand-in for the androidx lifecycle view model, its store and the store's owner (not on Maven
// Central): just what the library uses.

abstract class ViewModel

/** The view models of one owner, by key. */
class ViewModelStore {
    private val map = HashMap<String, ViewModel>()

    operator fun get(key: String): ViewModel? = map[key]

    fun put(key: String, viewModel: ViewModel) {
        map[key] = viewModel
    }
}

interface ViewModelStoreOwner {
    val viewModelStore: ViewModelStore
}
