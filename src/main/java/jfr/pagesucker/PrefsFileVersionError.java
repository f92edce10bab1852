package jfr.pagesucker;

// This exception indicates that the version number in the preferences file is greater than RECOGNIZED_PREFS_FILE_VERSION.
// Getting this exception means we probably ran out of sync with
// the creators of the preferences file, and we don't know how
// to read it. In this case we just don't read the file.

public class PrefsFileVersionError extends Exception {}
