package jfr.pagesucker;

/**
 * Thrown when a settings file cannot be used.
 */
public class InvalidSettingsFileError extends Exception {

	/**
	 * Carries no message, so the caller chooses what to report.
	 */
	public InvalidSettingsFileError() {}
}
