package de.aldara.simpleshoppinglist.util.db
