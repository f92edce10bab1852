package jfr.pagesucker;

import unnamed.Main;

/**
 * The master thread of a download, started by the Start Download button.
 */
public class SuckerThread extends Thread {

	public void run() {
		// The whole download runs on this thread, not on the thread that started it.
		Main.sucker.startDownload();
	}
}
