package unnamed

import androidx.lifecycle.LiveData
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer

object LiveDataUtils {
    /** Calls [callback] once, the first time [liveData] holds [value] while [owner] is started. */
    fun <T> observeValue(liveData: LiveData<T>, owner: LifecycleOwner, value: T, callback: () -> Unit) {
        liveData.observe(owner, object : Observer<T> {
            override fun onChanged(t: T) {
                if (t == value) {
                    liveData.removeObserver(this)
                    callback()
                }
            }
        })
    }
}
