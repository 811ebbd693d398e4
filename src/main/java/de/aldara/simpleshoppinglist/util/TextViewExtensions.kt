/*
 * Sets a TextView's text only when it differs, treating null as empty.
 */
package de.aldara.simpleshoppinglist.util

import android.widget.TextView

fun TextView.setTextIfChanged(newText: String?) {
  if ((newText ?: "") != (text?.toString() ?: "")) {
    text = newText
  }
}
