/*
 * Checks in the background whether a newer PageSucker release exists by reading a per-platform
 * key=value file from the home server, and can download that release to a file the user picks. run
 * performs one checkForNewestRelease, which parses the file, compares its version with the running
 * PageSucker and Java versions, and reports the result in dialogs; choosing the download button
 * leads to downloadNewRelease. The static thread_instance is set when a checker is constructed and
 * cleared when its run finishes. Quiet mode suppresses every dialog, so a quiet check never offers
 * a download.
 */
package jfr.pagesucker;

import java.awt.FileDialog;
import java.awt.Label;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

import jfr.awt.MessageDialog;
import jfr.macos.FileTypeManager;

import unnamed.Main;

public class ReleaseCheckerThread extends Thread {

	/**
	 * Size in bytes of both the read buffer and the output buffer.
	 */
	private static final int DOWNLOAD_BUFFER_SIZE = 100000;

	private boolean m_quiet;

	private static Thread thread_instance = null;

	private FileDialog filedialog_save_new_release = new FileDialog(Main.sucker.frame_control, "Save new release as:", FileDialog.SAVE);
	
	/**
	 * Registers this object as the current checker as soon as it is built, not when it starts
	 * running.
	 */
	ReleaseCheckerThread(boolean in_quiet) {
		m_quiet = in_quiet;
		
		thread_instance = this;
	}
	
	public static Thread getThreadInstance() {
		return thread_instance;
	}

	public void run() {
	
		checkForNewestRelease(m_quiet);
		
		thread_instance = null;
	}

	/**
	 * Version keys absent from the file stay 0 and a missing URL stays null; engine_description
	 * keeps its platform default unless the file sets it.
	 */
	public void checkForNewestRelease(boolean in_quiet) {
	
		BufferedReader the_reader = null;
		
		int new_pagesucker_version = 0;
		int new_pagesucker_sub_version = 0;
		int new_pagesucker_sub_sub_version = 0;
		int needed_java_version = 0;
		int needed_java_sub_version = 0;
		int needed_java_sub_sub_version = 0;
		String new_pagesucker_release = null;
		String download_url = null;
		
		URL info_url;
		String info_url_string;

		info_url_string = "https://www.release-home.example/ReleaseInfo/";
		String platform_name, engine_description;
		// Only Mac OS and Windows have a release file; any other platform returns at once, with a
		// notice unless quiet.
		switch (PageSucker.os_type) {
		
		case PageSucker.OS_MACOS:
			info_url_string += "Macintosh.dat";
			platform_name = "Macintosh";
			engine_description = "a newer version of MRJ";
			break;
			
		case PageSucker.OS_WIN95:
			info_url_string += "Windows.dat";
			platform_name = "Windows";
			engine_description = "a newer version of JRE";
			break;
			
		default:
			if (!in_quiet)
				new MessageDialog(Main.sucker.frame_control, "Sorry, the release check function is not supported for your platform. Please check out the PageSucker homepage manually; it is located at \"http://www.release-home.example\".", MessageDialog.STOP).handle();
			return;
		}
			
        try {
			info_url = new URL(info_url_string);
		} catch(MalformedURLException e) {
			System.out.println("*** Internal Error - invalid release info URL.");
			return;
		}
		
		MessageDialog status_dialog = null;
		if (!in_quiet) {
			String[] status_dialog_buttons = new String[] { "Cancel" };
			// The status dialog is modeless, so the check goes on while it shows; the finally
			// block disposes it.
			status_dialog = new MessageDialog(Main.sucker.frame_control, "Checking for a new release of PageSucker:\nConnecting to the home server ...", MessageDialog.MODELESS, status_dialog_buttons, true);
			status_dialog.handle();
		}
		
		boolean error_showed_up = false;
		
		try {
			InputStream the_stream = info_url.openStream();
			the_reader = new BufferedReader(new InputStreamReader(the_stream));
			
			String line, sh, val;
			
			line = the_reader.readLine();
			while (line != null) {
				// Gives other threads a turn between lines.
				Thread.currentThread().yield();
				
				// sh takes the leading run of characters from alphabet_not_control_or_equals, and
				// line keeps the rest, which must start with '='. An empty key or a missing '='
				// throws InvalidSettingsFileError.
				sh = Constants.alphabet_not_control_or_equals.span(line);
				line = Constants.alphabet_not_control_or_equals.trimLeft(line);
				if (sh.length() == 0 || !line.startsWith("="))
					throw new InvalidSettingsFileError();
				val = line.substring(1);
		
				// Keys match case-sensitively, unknown keys are skipped, and a repeated key
				// overwrites the earlier value; for example "SubVersion=3" hands "3" to
				// Settings.loadIntValue.
				if (sh.equals("Version")) {
					new_pagesucker_version = Settings.loadIntValue(val);
				} else if (sh.equals("SubVersion")) {
					new_pagesucker_sub_version = Settings.loadIntValue(val);
				} else if (sh.equals("SubSubVersion")) {
					new_pagesucker_sub_sub_version = Settings.loadIntValue(val);
				} else if (sh.equals("NeededJavaVersion")) {
					needed_java_version = Settings.loadIntValue(val);
				} else if (sh.equals("NeededJavaSubVersion")) {
					needed_java_sub_version = Settings.loadIntValue(val);
				} else if (sh.equals("NeededJavaSubSubVersion")) {
					needed_java_sub_sub_version = Settings.loadIntValue(val);
				} else if (sh.equals("NeededEngineDescription")) {
					engine_description = Settings.loadStringValue(val);
				} else if (sh.equals("URL")) {
					download_url = Settings.loadStringValue(val);
				}
	
				line = the_reader.readLine();
			}
			
		} catch(Exception e) {
			// Any exception while opening or reading ends the check: the notice appears unless
			// quiet, and error_showed_up makes the method return after cleanup.
			if (!in_quiet)
				new MessageDialog(Main.sucker.frame_control, "New release check:\nCouldn't access the release information on the home server. You may want to check out the homepage using your favorite browser. The URL is \"http://www.release-home.example\".", MessageDialog.STOP).handle();
			error_showed_up = true;
		} finally {
			// Runs on success and failure alike, closing the reader and removing the status
			// dialog.
			if (the_reader != null) {
				try {
					the_reader.close();
				} catch(IOException e) {
				}
			}
			if (status_dialog != null)
				status_dialog.dispose();
		}
		
		if (error_showed_up)
			return;
		
		// the running release is 2.2.2
		boolean newer_pagesucker_released = 
			new_pagesucker_version > PageSucker.MAJOR_VERSION ||
			new_pagesucker_version == PageSucker.MAJOR_VERSION && new_pagesucker_sub_version > PageSucker.MINOR_VERSION ||
			new_pagesucker_version == PageSucker.MAJOR_VERSION && new_pagesucker_sub_version == PageSucker.MINOR_VERSION && new_pagesucker_sub_sub_version > PageSucker.SUB_MINOR_VERSION;
		// Both tests compare version triples major part first. With 2.2.2 running, 3.0.0 is newer
		// through the major part and 2.3.0 through the minor part, while 2.1.9 is not newer.
		boolean newer_java_needed = 
			needed_java_version > PageSucker.java_version ||
			needed_java_version == PageSucker.java_version && needed_java_sub_version > PageSucker.java_sub_version ||
			needed_java_version == PageSucker.java_version && needed_java_sub_version == PageSucker.java_sub_version && needed_java_sub_sub_version > PageSucker.java_sub_sub_version;

		if (newer_pagesucker_released) {
			if (!in_quiet) {
				new_pagesucker_release = String.valueOf(new_pagesucker_version) + '.' + String.valueOf(new_pagesucker_sub_version) + '.' + String.valueOf(new_pagesucker_sub_sub_version);
				StringBuffer message = new StringBuffer();
				message.append("A new version of PageSucker for ");
				message.append(platform_name);
				message.append(" has been released (");
				message.append(new_pagesucker_release);
				message.append(").");
				// Without a URL the download sentence is left out, but the download button is
				// still offered.
				if (download_url != null)
					message.append(" Click the download button below to download it now from the homepage. You can of course also use a Web browser to download it manually from your preferred download site.");
				if (newer_java_needed) {
					message.append("\n\nYou'll need to upgrade your Java engine to use the new version of PageSucker: ");
					message.append(engine_description);
					message.append(" is needed. You can get it directly from the Java engine vendor; see the Read Me file for details.");
				} else {
					message.append("\n\nThe Java engine you have installed should work fine with the new PageSucker release.");
				}
			
				String[] dialog_buttons = new String[] { "Download PageSucker", "Thanks For The Info" };
				String button_pressed = new MessageDialog(Main.sucker.frame_control, message.toString(), MessageDialog.NOTE, dialog_buttons).handle();
				// Only a non-null result equal to the download label starts a download.
				if (button_pressed != null && button_pressed.equals("Download PageSucker")) {
					URL source_url;
					try {
						// If the file had no URL key, download_url is null and the URL constructor
						// throws MalformedURLException, which leads to the error dialog below.
						source_url = new URL(download_url);
						downloadNewRelease(source_url);
					} catch(MalformedURLException e) {
						new MessageDialog(Main.sucker.frame_control, "Oops, an error occurred while trying to access the remote file. You might want to use your favorite Web browser to get the new release. The homepage is located at \"http://www.download-mirror.example/app/\"", MessageDialog.STOP).handle();
						return;
					}
				}
			}
		} else {
			// Also reached when the listed version equals the running one or is older.
			if (!in_quiet)
				new MessageDialog(Main.sucker.frame_control, "New release check:\nThere is currently no newer version of PageSucker for " + platform_name + " available than the one which you are using right now.", MessageDialog.NOTE).handle();
		}
	}

	/**
	 * Asks where to save the file, streams the URL into it while showing a percentage, and deletes
	 * the partial file after an interrupt or any failure other than ThreadDeath, which is passed
	 * on.
	 */
	void downloadNewRelease(URL in_url) {
	
		InputStream the_stream = null;
		URLConnection the_connection = null;
		FileOutputStream the_fos = null;
		BufferedOutputStream the_bos = null;
		
		int content_length = -1;

		String url_path = in_url.getFile();
		String new_file_name = "";
		// Suggests the last path segment as the name: "/files/ps.sit" gives "ps.sit", while
		// "/files/" or a path with no slash gives an empty name.
		int last_slash_pos = url_path.lastIndexOf('/');
		if (last_slash_pos >= 0 && last_slash_pos < url_path.length() - 1) {
			new_file_name = url_path.substring(last_slash_pos + 1);
		}
		
		filedialog_save_new_release.setFile(new_file_name);
		// A FileDialog is modal, so this blocks; a null directory or file afterwards means the
		// user cancelled, and nothing is downloaded.
		filedialog_save_new_release.setVisible(true);
		
		String new_full_file_name;
		String directory = filedialog_save_new_release.getDirectory();
		String file = filedialog_save_new_release.getFile();
		
		if (directory == null || file == null)
			return;
		
		// Directory and name are joined directly, with no separator added.
		new_full_file_name = directory + file;

		File the_file = new File(new_full_file_name);
		
		String[] status_dialog_buttons = new String[] { "Cancel" };
		MessageDialog status_dialog = new MessageDialog(Main.sucker.frame_control, "Downloading the newest release of PageSucker:\nConnecting to the home server ...", MessageDialog.MODELESS, status_dialog_buttons, true, MessageDialog.INFINITE_MAX_TEXT_LENGTH);
		status_dialog.handle();

		// set when the thread gets interrupted, so the partial file is deleted
		boolean download_interrupted = false;
		
		try {
			the_connection = in_url.openConnection();
			the_stream = the_connection.getInputStream();
			content_length = the_connection.getContentLength();

			the_fos = new FileOutputStream(the_file);
			the_bos = new BufferedOutputStream(the_fos, DOWNLOAD_BUFFER_SIZE);

			byte[] the_buffer = new byte[DOWNLOAD_BUFFER_SIZE];
			int local_data_size;
			int total_data_size = 0;
			
			// The second label of the status dialog is reused for the progress text.
			Label progress_label = status_dialog.getLabels()[1];
			
			do {
				local_data_size = the_stream.read(the_buffer);
				if (local_data_size == -1)
					break;
				
				the_bos.write(the_buffer, 0, local_data_size);

				// In a do-while, continue jumps to the interrupt test, so the bytes are still
				// written but the percentage is not updated. This covers an unknown length (-1), a
				// zero length that would otherwise divide by zero, and data beyond the announced
				// length.
				if (total_data_size >= content_length)
					continue;

				total_data_size += local_data_size;
				// The long multiply avoids int overflow on large files, since 30,000,000 bytes
				// times 100 exceeds the int range. With a length of 250,000, a first read of
				// 100,000 bytes shows 40%.
				int progress_percentage = (int)((total_data_size * 100L) / content_length);
				progress_label.setText("Progress: "+String.valueOf(progress_percentage)+"% complete.");
				progress_label.invalidate();
				progress_label.getParent().validate();

			} while (!Thread.currentThread().isInterrupted());
			// A chunk still in hand means the loop stopped on the interrupt test rather than at
			// end of stream, so that exit goes through the InterruptedException handler.
			if (local_data_size != -1)
				throw new InterruptedException();

			// download finished
			new MessageDialog(Main.sucker.frame_control, "The newest release of PageSucker has been downloaded successfully. You'll need to use a decompressor tool (e.g. \"Stuffit Expander\" on Macintosh, or \"WinZIP\" under Windows) to get it operational.", MessageDialog.NOTE).handle();
			
		} catch(InterruptedException ex) {
			download_interrupted = true;
        } catch(ThreadDeath ex) {
			throw ex;
		} catch(Throwable ex) {
			// Any other failure is treated like an interrupt, so the partial file is removed as
			// well, and the exception text is shown.
			download_interrupted = true;
			new MessageDialog(Main.sucker.frame_control, "There was a problem while trying to access the remote file ("+ex.toString()+"). You might want to use your favorite Web browser to get the new release. The homepage is located at \"http://www.download-mirror.example/app/\"", MessageDialog.STOP).handle();
		} finally {
			// The output is flushed and closed before any delete and the input is closed last;
			// errors while closing are ignored.
			status_dialog.dispose();
			
			if (the_bos != null) {
				try {
					the_bos.flush();
					the_bos.close();
				} catch(IOException ex) {
				}
				the_bos = null;
			}
			if (download_interrupted) {
				try {
					the_file.delete();
				} catch(SecurityException ex) {
				}
			}
			if (the_stream != null) {
				try {
					the_stream.close();
				} catch(IOException ex) {
				}
				the_stream = null;
			}
		}
		
		if (download_interrupted)
			return;

		// Only a completed download gets here; on Mac OS the saved file then has its type and
		// creator set.
		if (PageSucker.os_type == PageSucker.OS_MACOS) {
			FileTypeManager.setTypeAndCreator(the_file);
		}
	}
	
}
