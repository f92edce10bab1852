package jfr.util;

/**
 * A flag shared by all parser threads of a download; once an abort is requested, each parser
 * stops at its next check.
 */
public class Aborter {
	/**
	 * The flag is only read and written under the lock, so every parser thread sees a request.
	 */
	private boolean abort_requested = false;

	public synchronized void requestAbort() {
		abort_requested = true;
	}

	public synchronized void clearAbort() {
		abort_requested = false;
	}

	public synchronized boolean abortRequested() {
		return abort_requested;
	}
}
