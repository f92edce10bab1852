package jfr.util;

/**
 * Thrown by a parser when the user has requested an abort through its Aborter.
 */
public class UserAbortException extends Exception {
}
