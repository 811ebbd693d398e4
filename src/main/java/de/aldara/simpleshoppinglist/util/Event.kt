package de.aldara.simpleshoppinglist.util

import androidx.lifecycle.MutableLiveData

/**
 * postValue can run off the main thread; posts made before dispatch collapse to the last.
 */
fun MutableLiveData<Event<Unit>>.post() {
  postValue(Event(Unit))
}

fun <T> MutableLiveData<Event<T>>.post(value: T) {
  postValue(Event(value))
}
