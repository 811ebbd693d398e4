/*
 * Declares the empty class Importer, with no fields or methods.
 */
package de.aldara.simpleshoppinglist.util.exportimport;

public class Importer {
}
