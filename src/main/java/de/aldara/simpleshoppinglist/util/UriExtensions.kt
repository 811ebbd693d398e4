package de.aldara.simpleshoppinglist.util

import android.net.Uri

fun String.parseUri(): Uri {
  return Uri.parse(completeProtocol())
}

private fun String.completeProtocol(): String {
  return if (this.startsWith("http://") || this.startsWith("https://")) {
    this
  } else {
    "http://$this"
  }
}
