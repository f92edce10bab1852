/*
 * Keeps window layout preferences in one shared instance and moves them between the running
 * windows and a file named PageSuckerPrefs.prf in the user's home directory, falling back to the
 * working directory. saveToDisk reads the location, size and open state of the control frame and
 * of each settings window, and writes them after a version header line. loadFromDisk checks that
 * header and then reads name=value lines. Settings-window positions and sizes go straight into
 * their settings objects, while the control frame geometry and every open flag are kept in the
 * public fields for other code to read. Load failures are silent; save failures are shown in a
 * caution dialog.
 */
package jfr.pagesucker;

import java.awt.Dimension;
import java.awt.Point;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;

import jfr.awt.MessageDialog;

import unnamed.Main;

public class Preferences
{
	// version 1:  initial version
	private static final int PREFS_FILE_VERSION = 1;
	/**
	 * Files whose header number is above this are not read at all; see the version check in
	 * loadFromDisk.
	 */
	private static final int RECOGNIZED_PREFS_FILE_VERSION = 1;
	
	// singleton
	private static Preferences instance = new Preferences();
	public static Preferences getInstance() { return instance; }
	/**
	 * The constructor is private and the instance is built when the class loads, so getInstance
	 * never returns null and no second instance can be made.
	 */
	private Preferences()
	{
	}
	
	/**
	 * Set only by loadFromDisk; it stays null when there is no file, no matching line, or a read
	 * that fails before reaching it, so readers must handle null.
	 */
	public Point control_frame_location = null;
	public Dimension control_frame_size = null;
	/**
	 * Each open flag becomes true only if the file holds exactly the value true for its name; any
	 * other text, such as TRUE, reads as false.
	 */
	public boolean html_files_frame_open = false;
	public boolean data_files_frame_open = false;
	public boolean ram_files_frame_open = false;
	public boolean m3u_files_frame_open = false;
	public boolean script_frame_open = false;
	public boolean options_frame_open = false;
	public boolean expert_frame_open = false;
	public boolean proxy_frame_open = false;
	public boolean authentication_frame_open = false;
	
	
	void saveToDisk()
	{
		FileOutputStream fos = null;
		BufferedOutputStream bos = null;
		DataOutputStream out_stream = null;
		// A separator is added only when user.home is non-empty and lacks one, so /home/user
		// becomes /home/user/PageSuckerPrefs.prf, while an empty user.home leaves just the bare
		// file name.
		String path = System.getProperty("user.home", "");
		if ((path.length() > 0) && (!path.endsWith(File.separator))) path = path + File.separator;
		path = path + "PageSuckerPrefs.prf";
		
		try
		{
			File file = new File(path);
			try { fos = new FileOutputStream(file); }
			catch (FileNotFoundException e)
			{
				// If the home-directory file can't be opened, retry with the bare name, which
				// resolves against the working directory; a second failure goes to the IOException
				// handler below.
				path = "PageSuckerPrefs.prf";
				file = new File(path);
				fos = new FileOutputStream(file);
			}
			bos = new BufferedOutputStream(fos);
			out_stream = new DataOutputStream(bos);
			// writeBytes keeps only the low byte of each char, so the header must stay ASCII.
			// loadFromDisk matches this exact prefix, so changing the text stops existing files
			// from loading.
			out_stream.writeBytes("PageSucker Preferences File Version " + String.valueOf(PREFS_FILE_VERSION) + '\n');
			
			
			// Component.getLocationOnScreen throws IllegalComponentStateException when the control
			// frame isn't showing, and that exception is not caught here, so the frame must be
			// visible when saving.
			Settings.saveValue(out_stream, "ControlFrameLocation", Main.sucker.frame_control.getLocationOnScreen());
			Settings.saveValue(out_stream, "ControlFrameSize", Main.sucker.frame_control.getSize());
			Settings.saveValue(out_stream, "HTMLFilesFrameLocation", Main.sucker.settings_html.getFrameLocationOnScreen());
			Settings.saveValue(out_stream, "HTMLFilesFrameSize", Main.sucker.settings_html.getFrameSize());
			Settings.saveValue(out_stream, "HTMLFilesFrameOpen", Main.sucker.settings_html.isFrameOpen());
			Settings.saveValue(out_stream, "DataFilesFrameLocation", Main.sucker.settings_data.getFrameLocationOnScreen());
			Settings.saveValue(out_stream, "DataFilesFrameSize", Main.sucker.settings_data.getFrameSize());
			Settings.saveValue(out_stream, "DataFilesFrameOpen", Main.sucker.settings_data.isFrameOpen());
			Settings.saveValue(out_stream, "RAMFilesFrameLocation", Main.sucker.settings_ram_files.getFrameLocationOnScreen());
			Settings.saveValue(out_stream, "RAMFilesFrameSize", Main.sucker.settings_ram_files.getFrameSize());
			Settings.saveValue(out_stream, "RAMFilesFrameOpen", Main.sucker.settings_ram_files.isFrameOpen());
			Settings.saveValue(out_stream, "M3UFilesFrameLocation", Main.sucker.settings_m3u_files.getFrameLocationOnScreen());
			Settings.saveValue(out_stream, "M3UFilesFrameSize", Main.sucker.settings_m3u_files.getFrameSize());
			Settings.saveValue(out_stream, "M3UFilesFrameOpen", Main.sucker.settings_m3u_files.isFrameOpen());
			Settings.saveValue(out_stream, "ScriptFrameLocation", Main.sucker.settings_script.getFrameLocationOnScreen());
			Settings.saveValue(out_stream, "ScriptFrameSize", Main.sucker.settings_script.getFrameSize());
			Settings.saveValue(out_stream, "ScriptFrameOpen", Main.sucker.settings_script.isFrameOpen());
			Settings.saveValue(out_stream, "OptionsFrameLocation", Main.sucker.settings_options.getFrameLocationOnScreen());
			Settings.saveValue(out_stream, "OptionsFrameSize", Main.sucker.settings_options.getFrameSize());
			Settings.saveValue(out_stream, "OptionsFrameOpen", Main.sucker.settings_options.isFrameOpen());
			Settings.saveValue(out_stream, "ExpertFrameLocation", Main.sucker.settings_expert.getFrameLocationOnScreen());
			Settings.saveValue(out_stream, "ExpertFrameSize", Main.sucker.settings_expert.getFrameSize());
			Settings.saveValue(out_stream, "ExpertFrameOpen", Main.sucker.settings_expert.isFrameOpen());
			Settings.saveValue(out_stream, "ProxyFrameLocation", Main.sucker.settings_proxy.getFrameLocationOnScreen());
			Settings.saveValue(out_stream, "ProxyFrameSize", Main.sucker.settings_proxy.getFrameSize());
			Settings.saveValue(out_stream, "ProxyFrameOpen", Main.sucker.settings_proxy.isFrameOpen());
			Settings.saveValue(out_stream, "AuthenticationFrameLocation", Main.sucker.settings_authentication.getFrameLocationOnScreen());
			Settings.saveValue(out_stream, "AuthenticationFrameSize", Main.sucker.settings_authentication.getFrameSize());
			Settings.saveValue(out_stream, "AuthenticationFrameOpen", Main.sucker.settings_authentication.isFrameOpen());
			
			
			// Flushing inside the try means a failed write of buffered data is reported by the
			// write-failure dialog rather than the close-failure one.
			out_stream.flush();
		}
		catch (IOException e)
		{
			MessageDialog md = new MessageDialog(Main.sucker.frame_control, "Couldn't write the preferences file." + '\n' + e.toString(), MessageDialog.CAUTION);
			md.handle();
		}
		finally
		{
			// Closing the DataOutputStream also closes the buffered and file streams beneath it;
			// out_stream is null only when neither file could be opened.
			try { if (out_stream != null) out_stream.close(); }
			catch (IOException e)
			{
				MessageDialog md = new MessageDialog(Main.sucker.frame_control, "Couldn't close the preferences file." + '\n' + e.toString(), MessageDialog.CAUTION);
				md.handle();
			}
		}
	}
	
	
	void loadFromDisk()
	{
		FileReader reader = null;
		BufferedReader buffered_reader = null;
		int version = 0;
		String path = System.getProperty("user.home", "");
		if ((path.length() > 0) && (!path.endsWith(File.separator))) path = path + File.separator;
		path = path + "PageSuckerPrefs.prf";
		
		try
		{
			File file = new File(path);
			// Uses the same home-then-working-directory fallback as saveToDisk, so both methods
			// reach the same file.
			try { reader = new FileReader(file); }
			catch (FileNotFoundException e)
			{
				path = "PageSuckerPrefs.prf";
				file = new File(path);
				reader = new FileReader(file);
			}
			buffered_reader = new BufferedReader(reader);
			
			String line = buffered_reader.readLine();
			// An empty file counts as having no preferences: the return leaves every field as it
			// was, and the finally block still closes the reader.
			if (line == null) return;
			// The header must be the prefix plus at least one more character that parses as an
			// int. For example, "…Version 1" gives 1 and is accepted, "…Version 2" raises
			// PrefsFileVersionError, and "…Version x" raises InvalidPrefsFileError.
			if ((line.length() <= "PageSucker Preferences File Version ".length()) || (!line.startsWith("PageSucker Preferences File Version "))) throw new InvalidPrefsFileError();
			line = line.substring("PageSucker Preferences File Version ".length());
			try { version = Integer.parseInt(line); }
			catch (NumberFormatException e) { throw new InvalidPrefsFileError(); }
			// Only higher numbers are rejected, so zero or a negative version passes this check.
			if (version > RECOGNIZED_PREFS_FILE_VERSION) throw new PrefsFileVersionError();
			
			
			for (line = buffered_reader.readLine(); line != null; line = buffered_reader.readLine())
			{
				// span returns the leading characters that belong to
				// alphabet_not_control_or_equals and trimLeft removes them, so the remainder must
				// begin with '='. For example, HTMLFilesFrameOpen=true gives the name
				// HTMLFilesFrameOpen and the value true.
				String name = Constants.alphabet_not_control_or_equals.span(line);
				line = Constants.alphabet_not_control_or_equals.trimLeft(line);
				// A blank line or a line with no '=' after the name ends the read here. Lines
				// handled before it stay applied, because each line takes effect as it is read and
				// nothing is rolled back.
				if ((name.length() == 0) || (!line.startsWith("="))) throw new InvalidPrefsFileError();
				
				String value = line.substring(1);
				
				// Unlisted names are skipped silently, and a repeated name overwrites the value
				// set by an earlier line.
				if (name.equals("ControlFrameLocation")) control_frame_location = Settings.loadPointValue(value);
				else if (name.equals("ControlFrameSize")) control_frame_size = Settings.loadDimensionValue(value);
				else if (name.equals("HTMLFilesFrameLocation")) Main.sucker.settings_html.setFrameLocation(Settings.loadPointValue(value));
				else if (name.equals("HTMLFilesFrameSize")) Main.sucker.settings_html.setFrameSize(Settings.loadDimensionValue(value));
				else if (name.equals("HTMLFilesFrameOpen")) html_files_frame_open = value.equals("true");
				else if (name.equals("DataFilesFrameLocation")) Main.sucker.settings_data.setFrameLocation(Settings.loadPointValue(value));
				else if (name.equals("DataFilesFrameSize")) Main.sucker.settings_data.setFrameSize(Settings.loadDimensionValue(value));
				else if (name.equals("DataFilesFrameOpen")) data_files_frame_open = value.equals("true");
				else if (name.equals("RAMFilesFrameLocation")) Main.sucker.settings_ram_files.setFrameLocation(Settings.loadPointValue(value));
				else if (name.equals("RAMFilesFrameSize")) Main.sucker.settings_ram_files.setFrameSize(Settings.loadDimensionValue(value));
				else if (name.equals("RAMFilesFrameOpen")) ram_files_frame_open = value.equals("true");
				else if (name.equals("M3UFilesFrameLocation")) Main.sucker.settings_m3u_files.setFrameLocation(Settings.loadPointValue(value));
				else if (name.equals("M3UFilesFrameSize")) Main.sucker.settings_m3u_files.setFrameSize(Settings.loadDimensionValue(value));
				else if (name.equals("M3UFilesFrameOpen")) m3u_files_frame_open = value.equals("true");
				else if (name.equals("ScriptFrameLocation")) Main.sucker.settings_script.setFrameLocation(Settings.loadPointValue(value));
				else if (name.equals("ScriptFrameSize")) Main.sucker.settings_script.setFrameSize(Settings.loadDimensionValue(value));
				else if (name.equals("ScriptFrameOpen")) script_frame_open = value.equals("true");
				else if (name.equals("OptionsFrameLocation")) Main.sucker.settings_options.setFrameLocation(Settings.loadPointValue(value));
				else if (name.equals("OptionsFrameSize")) Main.sucker.settings_options.setFrameSize(Settings.loadDimensionValue(value));
				else if (name.equals("OptionsFrameOpen")) options_frame_open = value.equals("true");
				else if (name.equals("ExpertFrameLocation")) Main.sucker.settings_expert.setFrameLocation(Settings.loadPointValue(value));
				else if (name.equals("ExpertFrameSize")) Main.sucker.settings_expert.setFrameSize(Settings.loadDimensionValue(value));
				else if (name.equals("ExpertFrameOpen")) expert_frame_open = value.equals("true");
				else if (name.equals("ProxyFrameLocation")) Main.sucker.settings_proxy.setFrameLocation(Settings.loadPointValue(value));
				else if (name.equals("ProxyFrameSize")) Main.sucker.settings_proxy.setFrameSize(Settings.loadDimensionValue(value));
				else if (name.equals("ProxyFrameOpen")) proxy_frame_open = value.equals("true");
				else if (name.equals("AuthenticationFrameLocation")) Main.sucker.settings_authentication.setFrameLocation(Settings.loadPointValue(value));
				else if (name.equals("AuthenticationFrameSize")) Main.sucker.settings_authentication.setFrameSize(Settings.loadDimensionValue(value));
				else if (name.equals("AuthenticationFrameOpen")) authentication_frame_open = value.equals("true");
			}
		}
		catch (InvalidPrefsFileError e) {}
		catch (PrefsFileVersionError e) {}
		catch (FileNotFoundException e) {}
		catch (IOException e) {}
		finally
		{
			// Closing the BufferedReader also closes the FileReader; a failure to close is
			// ignored, like the other load errors.
			try { if (buffered_reader != null) buffered_reader.close(); }
			catch (IOException e) {}
		}
	}
	
}
