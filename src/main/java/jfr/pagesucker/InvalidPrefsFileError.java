/*
 * Checked exception that carries no message, cause or other state.
 */
package jfr.pagesucker;

public class InvalidPrefsFileError extends Exception {

	public InvalidPrefsFileError() {}
}
