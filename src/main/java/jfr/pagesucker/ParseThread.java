/*
 * Runs one SuckerParser on its own thread. It takes a status slot from the frame control, parses
 * the page, and turns each failure type into a logged error. In the finally block it counts saved
 * pages, optionally writes a history line, frees the status slot and tells the sucker the thread
 * is done.
 */
package jfr.pagesucker;

import java.io.IOException;

import jfr.html.parser.AuthorizationErr;
import jfr.html.parser.HostNotFoundException;
import jfr.html.parser.PageNotFoundException;
import jfr.html.parser.Problem;
import jfr.util.UserAbortException;

import unnamed.Main;

public class ParseThread extends Thread {


	private SuckerParser parser;


	public ParseThread( SuckerParser parser ) {
		this.parser = parser;
	}


	public void run() {
		// The index stays -1 if setThreadStatus throws, so the finally block skips
		// removeThreadStatus.
		int index = -1;
		boolean all_right = false, aborted = false;
		String status_string;
		try {
			index = Main.sucker.frame_control.setThreadStatus( "Analyzing \"" + parser.getPageURL().toString() + '"', Constants.THREAD_STATUS_ANALYZING );
			parser.setThreadIndex( index );
			parser.parseDoc();
			all_right = true;
		}
		catch ( UserAbortException e ) {
			// A user abort counts as a normal end, not an error; aborted keeps it out of the saved
			// count and labels the history line ABORTED.
			all_right = true;
			aborted = true;
		}
		catch ( PageNotFoundException e ) {
			String msg = e.getMessage();
			Main.sucker.logError( "Page not found: \"" + msg + "\" (referenced from \"" + parser.getReferencingURLString() + "\")" );
		}
		catch ( HostNotFoundException e ) {
			String msg = e.getMessage();
			Main.sucker.logError( "Unknown Host: \"" + msg + "\" (referenced from \"" + parser.getReferencingURLString() + "\")" );
		}
		catch ( AuthorizationErr e ) {
			String msg = e.getMessage();
			Main.sucker.logError( "Unauthorized Access: \"" + msg + "\" (referenced from \"" + parser.getReferencingURLString() + "\")" );
		}
		catch ( IOException e ) {
			String msg = e.getMessage();
			Main.sucker.logError( "I/O Error while opening \"" + parser.getPageURL().toString() + "\" (referenced from \"" + parser.getReferencingURLString() + "\"):" + Constants.endl + (msg == null ? "Unknown Error" : msg) );
		}
		catch ( Problem e ) {
			Main.sucker.logError( "A Parser Error has occurred: " + e.getMessage() );
		}
		catch ( ThreadDeath e ) {
			// ThreadDeath is rethrown so a stopped thread really stops instead of being logged by
			// the Throwable catch below; the finally block still runs.
			throw e;
		}
		catch ( Throwable e ) {
			Main.sucker.logError( "Oops, an exception has been thrown while parsing \"" + parser.getPageURL().toString() + "\",\nreferenced from \"" + parser.getReferencingURLString() + "\". Here's some detail:", e );
		}
		finally {
			// Only completed, non-aborted parses with the save flag set add to the saved-file
			// total.
			if ( aborted == false && all_right == true && parser.getSavePageFlag() == true ) Main.sucker.incrementTotalSavedFiles();
			if ( Main.sucker.working_settings.log_history ) {
				if ( aborted ) status_string = "ABORTED - ";
				else if ( all_right ) status_string = parser.getSavePageFlag() ? "SAVED - " : "PARSED - ";
				else status_string = "ERROR - ";
				status_string += parser.getPageURL().toString();
				Main.sucker.logMessage( status_string );
			}
			if ( index >= 0 ) Main.sucker.frame_control.removeThreadStatus( index );
			// It sits in finally, so the active-thread count is released after errors and aborts
			// too.
			Main.sucker.decrementActiveThreads( parser );
		}
	}


}
