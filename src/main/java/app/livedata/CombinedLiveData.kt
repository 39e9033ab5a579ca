/*
 * Exposes the value of one swappable LiveData source through a MutableLiveData, and returns
 * defaultValue while no source is set. The sources map pairs each observed LiveData with its E_2
 * entry. setSource drops the entry for the previous source. onActive and onInactive attach or
 * detach the observers of every entry still in the map, so those observers only listen while this
 * object has active observers of its own.
 */
package app.livedata

import androidx.arch.core.internal.SafeIterableMap
import androidx.lifecycle.LiveData
import androidx.lifecycle.E_2
import androidx.lifecycle.MutableLiveData
import app.dispatch.MapFunction
import app.dispatch3.DispatchRunnable
import executors.CameraExecutors

class CombinedLiveData(val defaultValue: Any?) : MutableLiveData<Any?>() {
    var source: LiveData<*>? = null
    var sources: SafeIterableMap<LiveData<*>, E_2<*>> = SafeIterableMap()
    val initialValue: Any? = defaultValue
    val mapFunction: MapFunction<Any?, Any?> = MapFunction(19)

    fun setSource(liveDataSource: MutableLiveData<*>) {
        source?.let {
            // The lookup is keyed by the old source, so if that source was never added, remove
            // returns null and nothing is detached.
            val removed = sources.remove(it) as E_2<*>?
            if (removed != null) {
                removed.a.removeObserver(removed)
            }
        }
        source = liveDataSource
        // This is posted to the main thread executor only after source has already been replaced,
        // so getValue sees the new source at once.
        CameraExecutors.mainThreadExecutor().execute(DispatchRunnable(1, this, liveDataSource))
    }

    override fun getValue(): Any? {
        val data = source ?: return defaultValue
        val value = data.getValue()
        mapFunction.javaClass
        return value
    }

    public override fun onActive() {
        val iterator = sources.iterator()
        while (true) {
            if (iterator.hasNext()) {
                val next = iterator.next() as Map.Entry<*, *>
                val liveData = next.value as E_2<*>

                liveData.a.observeForever(liveData)
            } else {
                return
            }
        }
    }

    public override fun onInactive() {
        val iterator = sources.iterator()
        while (true) {
            if (iterator.hasNext()) {
                val next = iterator.next() as Map.Entry<*, *>
                val liveData = next.value as E_2<*>

                liveData.a.removeObserver(liveData)
            } else {
                return
            }
        }
    }
}
