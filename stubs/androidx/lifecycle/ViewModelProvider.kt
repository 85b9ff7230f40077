package androidx.lifecycle

// Stand-in for the androidx view model provider (not on Maven Central): the owner's model of a key,
// made by the factory when the store has none of that class.
class ViewModelProvider(private val owner: ViewModelStoreOwner, private val factory: Factory) {
    interface Factory {
        fun <T : ViewModel> create(modelClass: Class<T>): T
    }

    fun <T : ViewModel> get(key: String, modelClass: Class<T>): T {
        val store = owner.viewModelStore
        val existing = store[key]
        if (modelClass.isInstance(existing)) return modelClass.cast(existing)
        return factory.create(modelClass).also { store.put(key, it) }
    }
}
