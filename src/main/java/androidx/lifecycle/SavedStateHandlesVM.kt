package androidx.lifecycle

/** The view model that keeps an owner's saved-state handles; one per owner's store. */
class SavedStateHandlesVM : ViewModel()

class SavedStateHandlesFactory : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T = modelClass.cast(SavedStateHandlesVM())
}
