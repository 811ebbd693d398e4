/*
 * Subclass of the androidx FileProvider that adds no behaviour of its own.
 */
package de.aldara.simpleshoppinglist.util;

import androidx.core.content.FileProvider;

public class GenericFileProvider extends FileProvider {

}
