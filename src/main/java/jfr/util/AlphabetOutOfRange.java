package jfr.util;

/**
 * Raised when a character lies outside the range an Alphabet covers.
 */
public class AlphabetOutOfRange extends AlphabetException {

}
