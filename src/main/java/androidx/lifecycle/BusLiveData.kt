package androidx.lifecycle

/**
 * LiveData for the app's data bus: an observer gets only the values set after it subscribed,
 * not the last value published before.
 */
open class BusLiveData<T> : LiveData<T>() {

    private val wrappers = HashMap<Observer<in T>, Observer<in T>>()

    private fun wrap(observer: Observer<in T>): Observer<T> {
        // The version at subscribe time. The wrapper passes on only values set after it, so the
        // value already held is never replayed.
        val startVersion = version
        return Observer<T> { value -> if (version > startVersion) observer.onChanged(value) }
            .also { wrappers[observer] = it }
    }

    override fun observe(owner: LifecycleOwner, observer: Observer<in T>) {
        super.observe(owner, wrap(observer))
    }

    override fun observeForever(observer: Observer<in T>) {
        super.observeForever(wrap(observer))
    }

    override fun removeObserver(observer: Observer<in T>) {
        // Maps the caller's observer back to its wrapper; an observer that isn't in the map is
        // passed on as it is.
        val wrapper: Observer<in T> = wrappers.remove(observer) ?: observer
        super.removeObserver(wrapper)
    }
}

class BusMutableLiveData<T> : BusLiveData<T>() {
    public override fun postValue(value: T) = super.postValue(value)

    public override fun setValue(value: T) = super.setValue(value)
}
