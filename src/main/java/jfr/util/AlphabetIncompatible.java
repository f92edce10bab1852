package jfr.util;

/**
 * Raised when two Alphabets that cannot be combined are used together.
 */
public class AlphabetIncompatible extends AlphabetException {

}
