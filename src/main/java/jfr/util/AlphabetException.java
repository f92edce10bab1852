package jfr.util;

/**
 * This is the root class for all Alphabet-related exceptions. It is
 * a RuntimeException, to allow it to be thrown implicitly by
 * low-level Alphabet methods.
 */

public class AlphabetException extends RuntimeException {

}
