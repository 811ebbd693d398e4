/*
 * Checked exception that carries only a message given by the code that throws it.
 */
package de.aldara.simpleshoppinglist.ojects;

public class InvalidKeyException extends Exception {
    public InvalidKeyException(String message) {
        super(message);
    }
}
