/*
 * Checked exception type that adds no members to Exception.
 */
package jfr.pagesucker;

public class SettingsFileVersionError extends Exception {
}
