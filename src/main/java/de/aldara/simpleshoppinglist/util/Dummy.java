/*
 * Mutable box for one value of type T, used through its public field.
 */
package de.aldara.simpleshoppinglist.util;

public class Dummy<T> {
    public T value;
}
