package de.aldara.simpleshoppinglist.util

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer

/**
 * A value sent once through LiveData: getContentIfNotHandled hands it out the first time only.
 */
open class Event<out T>(private val content: T) {
  private var hasBeenHandled = false

  fun getContentIfNotHandled(): T? {
    if (hasBeenHandled) return null
    hasBeenHandled = true
    return content
  }
}

/**
 * Passes each event's content to the lambda once, so it is not delivered again after a
 * configuration change.
 */
class EventObserver<T>(private val onEventUnhandledContent: (T) -> Unit) : Observer<Event<T>> {
  override fun onChanged(event: Event<T>) {
    event.getContentIfNotHandled()?.let(onEventUnhandledContent)
  }
}

/**
 * postValue can run off the main thread; posts made before dispatch collapse to the last.
 */
fun MutableLiveData<Event<Unit>>.post() {
  postValue(Event(Unit))
}

fun <T> MutableLiveData<Event<T>>.post(value: T) {
  postValue(Event(value))
}
