/*
 * Merges two LiveData sources into one whose value is recomputed by block from both.
 */
package de.aldara.simpleshoppinglist.util

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData

fun <T, K, R> LiveData<T>.combineWith(
    liveData: LiveData<K>,
    block: (T?, K?) -> R
): LiveData<R> {
  return MediatorLiveData<R>().apply {
    // Either source emitting reruns block with both current values, so the other argument is null
    // until that source has a value.
    addSource(this@combineWith) {
      value = block(this@combineWith.value, liveData.value)
    }
    addSource(liveData) {
      value = block(this@combineWith.value, liveData.value)
    }
  }
}
