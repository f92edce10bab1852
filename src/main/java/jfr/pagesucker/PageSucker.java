package jfr.pagesucker;

import com.apple.mrj.MRJFileUtils;
import com.apple.mrj.MRJOSType;
import org.apache.oro.text.regex.Perl5Compiler;
import org.apache.oro.text.regex.Perl5Matcher;

import java.awt.FileDialog;
import java.awt.Toolkit;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.text.DateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.Hashtable;
import java.util.Properties;
import java.util.TimeZone;

import jfr.awt.MessageDialog;
import jfr.html.Parser;
import jfr.html.parser.AuthorizationErr;
import jfr.html.parser.PageNotFoundException;
import jfr.html.parser.Problem;
import jfr.list.GenericList;
import jfr.macos.AboutHandler;
import jfr.macos.FileTypeManager;
import jfr.util.Aborter;
import jfr.util.FileSet;
import jfr.util.ModifiableInteger;
import jfr.util.StringUtils;

import unnamed.Main;

public class PageSucker
{
	/* -----==================== GLOBAL CONFIGURATION SETTINGS ====================----- */

	/* expiration date for the beta version */
	public static Date beta_expiration_date;

	/* available os types */
	public static final int OS_UNKNOWN = 0;
	public static final int OS_MACOS = 1;
	public static final int OS_WIN95 = 2;
	public static final int OS_OS2 = 3;
	public static final int OS_UNIXLIKE = 4;

	/* internal platform identification */
	public static int os_type; 	// internally used os type

	/* registration number checksums */
	public static int registration_checksum1;
	public static int registration_checksum2;
	public static String registration_name = null;
	public static String registration_number = null;

	/* the current version */
	public final static int MAJOR_VERSION = 2;
	public final static int MINOR_VERSION = 2;
	public final static int SUB_MINOR_VERSION = 2;
	public static String version_string;

	/* java runtime engine version for this application */
	public static int java_version;
	public static int java_sub_version;
	public static int java_sub_sub_version;

	/* -----==================== GLOBAL VARIABLES ====================----- */

	public ControlFrame frame_control = null; // Main control window

	public HTMLFilesSettings settings_html = new HTMLFilesSettings();
	public DataFilesSettings settings_data = new DataFilesSettings();
	public RAMFilesSettings settings_ram_files = new RAMFilesSettings();
	public M3UFilesSettings settings_m3u_files = new M3UFilesSettings();
	public ScriptSettings settings_script = new ScriptSettings();
	public OptionsSettings settings_options = new OptionsSettings();

	public ExpertSettings settings_expert = new ExpertSettings();
	public ProxySettings settings_proxy = new ProxySettings();
	public AuthenticationSettings settings_authentication = new AuthenticationSettings();

	private FileDialog filedialog_save_page = null; // Save page dir chooser

	private DataOutputStream out_stream_logfile = null; // Log file output stream

	public Perl5Compiler compiler_regexp_filter = new Perl5Compiler(); // Regexp compiler

	private Perl5Matcher matcher_regexp_filter = new Perl5Matcher(); // Regexp matcher

	// BASE64 encoder and decoder
	public static Base64.Encoder base64_encoder = Base64.getEncoder();
	public static Base64.Decoder base64_decoder = Base64.getDecoder();

	// base URL information
	public String base_url_path_string;
	public String base_url_host;
	public int base_url_port;

	FileSet set_files_in_use; // all open files

	Hashtable hashtable_authentications; // this is used to store user authentications

	private Hashtable table_saved_files; // contains all save files

	private GenericList list_unparsed_pages; // unparsed pages

	private int active_threads; // no. of active threads (containing unparsed pages)
	private int active_parsing_threads; // no. of active parse threads

	private int total_saved_files; // no. of files that have been created
	private int total_errors; // no. of errors that have occurred so far

	private String page_save_dir; // current page save dir

	Aborter aborter = new Aborter(); // used to abort all current threads

	private byte application_status = Constants.APPSTATUS_IDLE;
                                        // (1)
                                        // or
                                        // Active
                                        // (2)

	// Settings as currently edited in the configuration frames.
	Settings editing_settings = null;

	// This contains the COPIED configuration settings used at the last download.
	public Settings working_settings = null;

	private static AboutHandler about_handler = null; // "About Box" handler for
                                                     // MacOS

	/* -----==================== STATIC INITIALIZATION ====================----- */

	static
	{
		/* determine internal os type identifier */
		String os_name = System.getProperty("os.name", "unknown");

		// The os.name values are matched exactly or by prefix; anything unrecognised, including
		// other Unix systems, becomes OS_UNKNOWN and then skips the engine version check.
		if (os_name.equals("macos") || os_name.equals("Mac OS"))
			os_type = OS_MACOS;
		else if (os_name.startsWith("Windows"))
			os_type = OS_WIN95;
		else if (os_name.startsWith("OS/2"))
			os_type = OS_OS2;
		else if (os_name.toLowerCase().indexOf("linux") >= 0 || os_name.indexOf("SunOS") >= 0)
			os_type = OS_UNIXLIKE;
		else
			os_type = OS_UNKNOWN;

		/* initialize version string */
		StringBuffer version_string_buffer = new StringBuffer(String.valueOf(MAJOR_VERSION));

		version_string_buffer.append('.');
		version_string_buffer.append(String.valueOf(MINOR_VERSION));
		version_string_buffer.append('.');
		version_string_buffer.append(String.valueOf(SUB_MINOR_VERSION));
		version_string = version_string_buffer.toString();

		/* initialize the java versions variable */
		initializeJavaVersion();

		/* this is necessary for MacOS integration - we're going to add an About callback handler. */
		if (os_type == OS_MACOS)
			about_handler = new AboutHandler();
	}

	/* -----==================== Constructor ====================----- */

	public PageSucker()
	{
		/* the following is necessary, so that connection.getInputStream() will prompt the user for an
		 * authentification password instead of throwing an exception. */
		URLConnection.setDefaultAllowUserInteraction(true);
	}

	/* -----==================== initialize the Page Sucker ====================----- */

	public void initialize()
	{
		// try to load a registration file
		boolean registered = false;
		if (beta_expiration_date == null)
			registered = Registration.loadRegistrationFile();
		else
		{
			// beta versions are treated as registered.
			registration_checksum1 = 982731;
			registration_checksum2 = 983216;
			registration_name = "Beta Tester";
		}

		// set up the file type manager (MacOS only) - used to specify the default file type
		if (os_type == OS_MACOS)
		{
			FileTypeManager.initialize("FileTypeMappings.prf");
			MRJFileUtils.setDefaultFileType(new MRJOSType("TEXT"));
			MRJFileUtils.setDefaultFileCreator(new MRJOSType("R*ch"));
		}

		// stores the dialog settings - initially edited ones.
		editing_settings = new Settings();
		// contains the copied configuration settings at the last download
		working_settings = editing_settings.makeClone();

		// load last settings, if they exist
		editing_settings.loadFromFile(true);

		// load preferences, if they exist
		Preferences prefs = Preferences.getInstance();
		prefs.loadFromDisk();

		// create the control window with the editing_settings if necessary
		if (frame_control == null)
		{
			if (settings_options.isRememberWindowPositions() == true)
				frame_control = new ControlFrame(prefs.control_frame_location, prefs.control_frame_size);
			else
				frame_control = new ControlFrame(null, null);

			// create file dialog for saving the page
			filedialog_save_page = new FileDialog(frame_control, "Choose a page save dir:", FileDialog.SAVE);
		}

		// Now, the configuration dialogs of the PageSucker would appear if the user has selected
		// them last time. Otherwise, we can bring up the control dialog and be done with it.
		if (settings_options.isRememberWindowPositions() == true)
		{
			// The settings frames are reopened only when remembered window positions are on;
			// otherwise the control frame is not made visible in this method.
			if (prefs.html_files_frame_open == true)
				settings_html.showFrame();
			if (prefs.data_files_frame_open == true)
				settings_data.showFrame();

			if (prefs.ram_files_frame_open == true)
				settings_ram_files.showFrame();
			if (prefs.m3u_files_frame_open == true)
				settings_m3u_files.showFrame();
			if (prefs.script_frame_open == true)
				settings_script.showFrame();
			if (prefs.options_frame_open == true)
				settings_options.showFrame();

			if (prefs.expert_frame_open == true)
				settings_expert.showFrame();
			if (prefs.proxy_frame_open == true)
				settings_proxy.showFrame();
			if (prefs.authentication_frame_open == true)
				settings_authentication.showFrame();

			frame_control.setVisible(true);
		}

		// perform some final checks
		checkForValidJavaEngine();

		// ask for registration if necessary
		if (beta_expiration_date == null)
		{
			if (registered == false)
				Registration.showRegistrationDialog();
		}
		else
		{
			// check if the beta version has expired.
			Date now = new Date();
			DateFormat df = DateFormat.getDateInstance(DateFormat.FULL);
			df.setTimeZone(TimeZone.getDefault());

			if (now.after(beta_expiration_date) == true)
			{
				// present a message stating that the beta version has now expired.
				new MessageDialog(frame_control, "Sorry, but this beta version has expired.\nIt was only valid until "
						+ df.format(beta_expiration_date), MessageDialog.STOP).handle();
				// An expired beta exits straight after the dialog, without saving preferences.
				System.exit(0);
			}
			else
			{
				// tell the user when this beta version will expire.
				new MessageDialog(frame_control, "This is a time limited beta version that expires on\n"
						+ df.format(beta_expiration_date), MessageDialog.CAUTION).handle();
			}
		}

		// enable download button.
		frame_control.button_start_download.setEnabled(true);
		frame_control.enableFrameMenu();
	}

	/* -----==================== checkForValidJavaEngine ====================----- */

	private void checkForValidJavaEngine()
	{
		String needed_engine_description;
		int needed_java_version, needed_java_sub_version, needed_java_sub_sub_version;

		switch (os_type)
		{
		case OS_MACOS:
			// needed on Mac OS is MRJ Version 2.1 (Java Version 1.1.6)
			needed_java_version = 1;
			needed_java_sub_version = 1;
			needed_java_sub_sub_version = 6;
			needed_engine_description = "MRJ 2.1";
			break;
		case OS_WIN95:
			// needed on Win95 is JRE Version 1.1.7 (Java Version 1.1.7)
			needed_java_version = 1;
			needed_java_sub_version = 1;
			needed_java_sub_sub_version = 7;
			needed_engine_description = "JRE 1.1.7";
			break;
		default:
			// no minimum engine version is known for other platforms.
			return;
		}

		// now, check if the installed java engine is older than the minimum version
		boolean newer_java_needed = ((needed_java_version > java_version) ||
				(needed_java_version == java_version && needed_java_sub_version > java_sub_version) || 
				(needed_java_version == java_version && needed_java_sub_version == java_sub_version
						&& needed_java_sub_sub_version > java_sub_sub_version));

		if (newer_java_needed == true)
		{
			String[] buttons =
			{ "Proceed At My Own Risk", "Quit" };
			String button_pressed = new MessageDialog(frame_control, "WARNING: This release of PageSucker requires " +
					"a newer Java engine than the one currently installed. " + "The recommended engine is "
					+ needed_engine_description + ". You can get it directly from the engine vendor; " + "see the "
					+ "Read Me file for details.\n\n"
					+ "You may try to run PageSucker with your current engine, but if you do experience "
					+ "problems, try upgrading your Java engine.", MessageDialog.STOP, buttons).handle();

			// the user wants to quit
			if (button_pressed == null || button_pressed.equals("Quit") == true)
				System.exit(0);
			// else: the user wants to proceed.
		}
	}

	/* -----==================== quitApplication ====================----- */

	public void quitApplication()
	{
		// check if the page sucker is busy.
		if (getStatus() == Constants.APPSTATUS_BUSY)
		{
			String button_pressed = new MessageDialog(Main.sucker.frame_control,
					"A download is in progress! Are you sure that you want to quit?",
					MessageDialog.CAUTION, MessageDialog.array_ok_cancel_buttons).handle();

			// if not, or if the dialog was closed, return.
			if (button_pressed == null || button_pressed.equals("OK") == false)
				return;
		}

		// save preferences
		Preferences.getInstance().saveToDisk();

		// quit.
		System.exit(0);
	}

	/* -----==================== gatherEditingSettings ====================----- */

	/**
	 * Gather all configuration settings from the configuration frames and store them in the
	 * editing settings.
	 * 
	 * @returns true for success, false for failure.
	 */
	public boolean gatherEditingSettings()
	{
		// Stops at the first frame that reports invalid values, so the frames after it keep their
		// old stored values.
		if (frame_control.saveContentsValues() && settings_html.saveContentsValues()
				&& settings_data.saveContentsValues() && settings_ram_files.saveContentsValues()
				&& settings_m3u_files.saveContentsValues() && settings_script.saveContentsValues()
				&& settings_options.saveContentsValues() && settings_expert.saveContentsValues()
				&& settings_proxy.saveContentsValues() && settings_authentication.saveContentsValues())
			return true;
		else
			return false;
	}

	/* -----==================== updateFramesFromEditingSettings ====================----- */

	public void updateFramesFromEditingSettings()
	{
		frame_control.updateFromEditingSettings();
		settings_html.updateFromEditingSettings();
		settings_data.updateFromEditingSettings();
		settings_ram_files.updateFromEditingSettings();
		settings_m3u_files.updateFromEditingSettings();
		settings_script.updateFromEditingSettings();
		settings_options.updateFromEditingSettings();
		settings_expert.updateFromEditingSettings();
		settings_proxy.updateFromEditingSettings();
		settings_authentication.updateFromEditingSettings();
	}

	/* -----==================== gatherWorkingSettings ====================----- */

	/**
	 * Perform gatherEditingSettings() and upon success, copy the current Editing settings to the Working
	 * settings.
	 * 
	 * @returns false for an invalid setting. true upon valid settings.
	 */
	public boolean gatherWorkingSettings()
	{
		// first, get the editing settings.
		if (gatherEditingSettings() == false)
			return false;

		// make a clone into the working settings object.
		working_settings = editing_settings.makeClone();

		// set the appropriate system properties for proxy support.
		Properties props = System.getProperties();

		// each proxy setting is put under both property name variants.
		props.put("proxyHost", Main.sucker.working_settings.http_proxy_host);
		props.put("http.proxyHost", Main.sucker.working_settings.http_proxy_host);
		props.put("proxyPort", String.valueOf(Main.sucker.working_settings.http_proxy_port));
		props.put("http.proxyPort", String.valueOf(Main.sucker.working_settings.http_proxy_port));
		props.put("proxySet", working_settings.http_proxy_host.length() != 0 ? "true" : "false");
		props.put("http.proxySet", working_settings.http_proxy_host.length() != 0 ? "true" : "false");
		props.put("ftpProxyHost", Main.sucker.working_settings.ftp_proxy_host);
		props.put("ftp.proxyHost", Main.sucker.working_settings.ftp_proxy_host);
		props.put("ftpProxyPort", String.valueOf(Main.sucker.working_settings.ftp_proxy_port));
		props.put("ftp.proxyPort", String.valueOf(Main.sucker.working_settings.ftp_proxy_port));
		props.put("ftpProxySet", working_settings.ftp_proxy_host.length() != 0 ? "true" : "false");
		props.put("ftp.proxySet", working_settings.ftp_proxy_host.length() != 0 ? "true" : "false");
		System.setProperties(props);

		// now, fill up the Hashtable with all user name and password pairs.
		if (working_settings.authentications != null && working_settings.authentications.length > 0)
		{
			// The table is null whenever there are no authentications, so readers must check it
			// for null.
			hashtable_authentications = new Hashtable(working_settings.authentications.length);
			for (int i = 0; i < working_settings.authentications.length; i++)
			{
				String login = Settings.getAuthenticationLogin(working_settings.authentications[i]);
				String host = Settings.getAuthenticationHost(working_settings.authentications[i]);
				// Maps each host to the Base64 form of its login string, ready for an HTTP Basic
				// Authorization header; a later entry for the same host replaces an earlier one.
				hashtable_authentications.put(host, base64_encoder.encodeToString(login.getBytes()));
			}
		}
		else
			hashtable_authentications = null;

		// check / shareware number of threads
		if (registration_checksum1 + 485 != registration_checksum2 && Main.sucker.editing_settings.max_threads > 3)
			new MessageDialog(
					frame_control,
					"The number of threads is limited to 3 in the demo version of PageSucker; "
							+ "although more than 3 threads have been set in the Expert Settings window "
							+ "only three threads will be used for this session. "
							+ "Select \"Register...\" from the \"File\" menu to register your copy.",
					MessageDialog.STOP).handle();

		// the settings were successfully copied to the Working Settings.
		return true;
	}

	/* -----==================== startDownload ====================----- */

	/**
	 * This is the master thread. It spawns all threads. It also controls the log file and how threads die.
	 * This method is synchronized, so that only one master thread may be active at once.
	 */
	synchronized void startDownload()
	{
		FileOutputStream fos_logfile = null;
		boolean download_finished = false; // set once all linked pages have been processed

		try
		{
			/* 1) Initialize data structures */

			// Reset the application status.
			setStatus("Application Status: Idle", Constants.APPSTATUS_IDLE);

			// Clear the abort.
			aborter.clearAbort();

			// Ask user for the page save directory.
			page_save_dir = askForPageSaveDir();

			// Repaint frames, in case they're still open.
			frame_control.repaint();

			// Continue only if the user has selected a page save dir and the working
			// settings could be gathered.
			if (page_save_dir != null && gatherWorkingSettings() == true)
			{
				frame_control.button_start_download.setEnabled(false);
				frame_control.button_stop_download.setEnabled(true);

				/* 2) Open log file */

				setStatus("Application Status: Creating Log File", Constants.APPSTATUS_BUSY);

				try
				{
					// A log file that cannot be opened is not fatal; out_stream_logfile stays null
					// and messages then go only to the console.
					fos_logfile = new FileOutputStream(working_settings.logfilespec);
					out_stream_logfile = new DataOutputStream(fos_logfile);
					if (out_stream_logfile == null)
						throw new IOException("NULL DataOutputStream created");
				} catch (IOException log_file_exception)
				{
					logMessage("WARNING: Can't create log file.");
					out_stream_logfile = null;
				}

				writeLogFileHeader();

				/* 3) Initialize variables */

				active_threads = 0; // no. of active threads (containing unparsed pages)
				active_parsing_threads = 0; // no. of threads actually parsing
											// pages
				total_saved_files = 0; // total number of saved files
				total_errors = 0; // total number of errors

				frame_control.textfield_total_saved_files.setText("0");
				frame_control.textfield_total_errors.setText("0");

				/* 4) Initialize File Save Dir and base URL */

				try
				{
					setStatus("Application Status: Initializing", Constants.APPSTATUS_BUSY);

					frame_control.prepareThreadStatusList();

					// Create base URL from base_url_string.
					URL url = Parser.buildNormalizedURL(null, working_settings.base_url_string,
							working_settings.untyped_object_mode != Constants.UNTYPED_OBJECT_DIRECTORY);

					// Extract host and port from base URL.
					base_url_host = url.getHost();
					base_url_port = url.getPort();

					// Initialize Hashtable table_saved_files.
					table_saved_files = new Hashtable(2000, 0.8f);

					list_unparsed_pages = new GenericList();

					// initialize file set.
					set_files_in_use = new FileSet();

					// Create the "base URL path String".
					base_url_path_string = Parser.getURLString(url, true, false, false, false);

					// Obtain the base URL and disregard reference tags, too.
					String url_string_wo_ref = Parser.getURLString(url, true, true, false, false);

					// Obtain a lower case String for base URL.
					String lower_url_string_wo_ref = url_string_wo_ref.toLowerCase();

					// check what kind of file base URL is pointing to
					boolean is_html = isHTML(lower_url_string_wo_ref);
					boolean is_ram = isRAM(lower_url_string_wo_ref);
					boolean is_m3u = isM3U(lower_url_string_wo_ref);
					boolean must_be_parsed = is_html || is_ram || is_m3u;
					boolean save_ram_files = (working_settings.ram_file_action == Constants.RAM_SAVE);
					boolean save_m3u_files = (working_settings.m3u_file_action == Constants.M3U_SAVE);

					// Set the correct file kind based upon the above results.
					byte file_kind;
					if (is_html)
						file_kind = 1;
					else if (is_ram)
						file_kind = 2;
					else if (is_m3u)
						file_kind = 3;
					else
						file_kind = 4;

					// We'll store the "Existing File Strategy" in a ModifiableInteger object
					// because it can change inside the SuckerParser class.
					ModifiableInteger strategy = new ModifiableInteger(working_settings.existing_file_strategy);

					// determine whether or not to save the base page
					String dir_name = null;
					// The base page is saved if it is HTML and HTML saving is on, a RAM or M3U
					// file that is set to be saved, or any other file that passes the save types
					// filter; the regexp filter below must also match.
					if (is_html == true && working_settings.save_html_pages == true
							|| is_ram == true && save_ram_files == true || is_m3u == true && save_m3u_files == true
							|| is_html == false && is_ram == false && is_m3u == false
							&& matchesSaveTypesFilter(lower_url_string_wo_ref)) // save-types attribute
					{
						// Add default file name to base URL, if necessary.
						url = Parser.addDefaultNameToURL(url, working_settings.default_page_names);

						// Find out if the normalized URL string matches the regexp filter.
						String normalized_url_string = Parser.getURLString(url, true, true, true, true);

						if (matchesRegexpFilter(normalized_url_string))
							dir_name = page_save_dir;
					}

					// Before we can start up a parser thread, we must first create the
					// SuckerParser object.
					if (must_be_parsed == true || dir_name != null)
					{
						SuckerParser parser = new SuckerParser(url, null, working_settings.default_page_names,
								dir_name, file_kind, working_settings.use_absolute_paths_in_ram_files,
								working_settings.use_absolute_paths_in_m3u_files, strategy, set_files_in_use, aborter,
								working_settings.max_recursion_depth, working_settings.dont_allow_gt_in_strings,
								working_settings.accept_single_line_comments);

						// The index.html redirect is written only when the base page itself is
						// saved, because it points at that file.
						if (parser.getSaveFile() != null)
							createIndexPage(parser.getSaveFile());

						// Insert the base page into the table of visited URLs.
						inscribeSaveFile(Parser.getURLString(url, true, true, false, false), parser.getSaveFile());

						// Now, launch a new ParseThread.
						launchNewParseThread(parser);
					}
				} catch (MalformedURLException malformed_url_exception)
				{
					setStatus("*** ERROR: Base Page - Malformed URL ***", Constants.APPSTATUS_IDLE);
					logError("Base Page - Malformed URL: \"" + working_settings.base_url_string + "\".");
					// The return still runs the finally block, which re-enables the buttons and
					// closes the log file, but download_finished stays false, so there is no Idle
					// status or beep.
					return;
				} catch (PageNotFoundException page_not_found_exception)
				{
					setStatus("*** ERROR: Base Page - Page Not Found ***", Constants.APPSTATUS_IDLE);
					logError("Base Page - Page Not Found: \"" + page_not_found_exception.getMessage() + "\".");
					return;
				} catch (AuthorizationErr authorization_exception)
				{
					setStatus("*** ERROR: Base Page - Unauthorized Access ***", Constants.APPSTATUS_IDLE);
					logError("Base Page - Unauthorized Access: \"" + authorization_exception.getMessage() + "\".");
					return;
				} catch (Problem problem)
				{
					setStatus("*** ERROR: Base Page - Parser Error ***", Constants.APPSTATUS_IDLE);
					logError("Base Page - A Parser Error has occurred: " + problem.getMessage(), problem);
					return;
				} catch (ThreadDeath stopped_exception)
				{
					// ThreadDeath is rethrown so that the catch-all below doesn't swallow a thread
					// being stopped.
					throw stopped_exception;
				} catch (Throwable unexpected_exception)
				{
					doUnexpectedError(unexpected_exception);
					return;
				}

				// Process Linked Pages ...
				setStatus("Application Status: Processing Linked Pages", Constants.APPSTATUS_BUSY);

				SuckerParser parser;
				boolean status_aborting_set = false;

				master_loop: while (true)
				{
					// The head of the queue is only looked at here; it is removed further down,
					// after it has been launched or dropped because of an abort.
					parser = (SuckerParser) list_unparsed_pages.getFirst();

					// If parser == null, there were no unparsed pages in the list. 
					if (parser == null)
					{
						// We are going to wait until more pages arrive.
						try
						{
							// The timeout makes the master thread look again every three seconds
							// even if no notifyAll arrives from inscribeUnparsedPage or
							// decrementActiveThreads.
							wait(3000L);
						} catch (InterruptedException interrupted_exception)
						{
						}

						// is master thread finished?
						if (active_threads <= 0 && list_unparsed_pages.getNumberOfElements() <= 0)
							break master_loop;
					}
					else
					{
						/* if we're supposed to parse the page, but we are already parsing at
						 * least max_parsing_threads pages, we're going to wait until this limit
						 * has fallen below the maximum allowed by the CURRENT SETTINGS (note that
						 * the current settings could have been changed while we're here waiting). */
						if (parser.getParsePageFlag() == true // is it a parsing thread?
							&& active_parsing_threads >= working_settings.max_parsing_threads // too many? yes.
							&& aborter.abortRequested() == false) // !abort requested?
						{
							try
							{
								// Send thread to sleep - will be waken up by
								// decrementActiveThreads
								wait(3000L);
							} catch (InterruptedException interrupted_exception)
							{
							}

							continue master_loop;
						}

						/* At this point, we have room in our queue to launch a new ParseThread.
						 * However, maybe a ParseThread is finishing at this same point - consequently,
						 * launchNewParseThread() waits until a thread slot is free or an abort is requested. */
						try
						{
							/* We have now retrieved the first Parser
							 * object in the queue. Launch a new
							 * ParseThread and remove the Parser
							 * object from the queue. */
							if (aborter.abortRequested() == false)
								launchNewParseThread(parser);
							else if (status_aborting_set == false)
							{
								setStatus("Application Status: Aborting / Waiting for all Threads to Terminate",
										Constants.APPSTATUS_BUSY);
								status_aborting_set = true;
							}

							// Remove parser from list. Remember that even upon an abort we must
							// dispose all pending parser threads.
							parser.remove();
							frame_control.textfield_remaining_documents
									.setText(Long.toString(list_unparsed_pages.getNumberOfElements()));
						} catch (OutOfMemoryError out_of_memory_exception)
						{
							// Yikes, there wasn't enough memory left! Reduce the number of
							// concurrent threads, or abort if that isn't possible.
							logMessage("An out of memory condition was encountered in the master thread.");
							// A parser with a header is taken to hold data that could be lost, so
							// the thread limit is lowered to the number now running, or the
							// download is aborted when only one thread is allowed.
							if (parser.getHeader() != null)
							{
								if (working_settings.max_threads > 1)
								{
									working_settings.max_threads = active_threads;
									logMessage("Reducing maximum number of concurrent threads to "
											+ working_settings.max_threads + '.');
								}
								else
								{
									logMessage("Aborting.");
									aborter.requestAbort();
								}
							}
							else
								logMessage("No data loss should have occurred. Continuing ...");

						} catch (ThreadDeath stopped_exception)
						{
							// oops, we'd better stop immediately ...
							throw stopped_exception;
						} catch (Throwable master_thread_exception)
						{
							// Yeech! Now, we do have a real problem. Because this
							// code should never be executed – it's a fatal error.
							logError("Yeech!! A fatal error occurred in the master thread:", master_thread_exception);

							// bail out of business
							aborter.requestAbort();
						}

					}
				}

				download_finished = true;
			}

		} finally
		{
			// Runs on every way out, including cancelling the directory dialog and invalid
			// settings, so the start button is always enabled again and the abort flag cleared.
			frame_control.button_stop_download.setEnabled(false);
			frame_control.button_start_download.setEnabled(true);
			aborter.clearAbort();

			/* 5) Close log file */
			if (fos_logfile != null)
			{
				Date now = new Date();
				DateFormat df = DateFormat.getDateTimeInstance(DateFormat.FULL, DateFormat.LONG);
				df.setTimeZone(TimeZone.getDefault());

				try
				{
					try
					{
						out_stream_logfile.writeBytes(Constants.endl + "Log End (" + df.format(now) + ")." + Constants.endl);
					} finally
					{
						out_stream_logfile = null;
						fos_logfile.close();
					}
				} catch (IOException close_exception)
				{
					logMessage("WARNING: Couldn't close log file.");
				}
			}

			/* 6) Finish it */
			if (download_finished)
			{
				setStatus("Application Status: Idle", Constants.APPSTATUS_IDLE);

				if (working_settings.beep_when_finished)
				{
					Toolkit.getDefaultToolkit().beep();
					new MessageDialog(frame_control, "Your download is finished!", MessageDialog.NOTE).handle();
				}
			}
		}
	} // end startDownload()

	/* -----==================== set / increment appropriate counters & status ====================----- */

	synchronized void incrementActiveThreads(Parser parser)
	{
		// active_threads counts every worker, and active_parsing_threads only those whose parser
		// has the parse flag set; decrementActiveThreads has to undo exactly the same pair.
		frame_control.textfield_active_threads.setText(Integer.toString(++active_threads));
		if (parser.getParsePageFlag() == true)
			++active_parsing_threads;
	}

	synchronized void decrementActiveThreads(Parser parser)
	{
		frame_control.textfield_active_threads.setText(Integer.toString(--active_threads));
		if (parser.getParsePageFlag() == true)
			--active_parsing_threads;

		// notify waiters
		notifyAll();
	}

	synchronized void incrementTotalSavedFiles()
	{
		frame_control.textfield_total_saved_files.setText(Integer.toString(++total_saved_files));
	}

	synchronized void incrementTotalErrors()
	{
		frame_control.textfield_total_errors.setText(Integer.toString(++total_errors));
	}

	/**
	 * Waits on this object's monitor until a thread slot frees up, so it must be called while
	 * holding that monitor; the loop ends after one successful start or once an abort is
	 * requested, in which case no thread is started and nothing is counted.
	 */
	synchronized void launchNewParseThread(SuckerParser parser) throws Throwable
	{
		do
		{
			if (active_threads < working_settings.max_threads)
			{
				// Increment active threads count.
				incrementActiveThreads(parser);

				// We can now launch the thread; nothing can get wrong ...
				try
				{
					ParseThread thread = new ParseThread(parser);
					// A constructor never returns null, so this branch cannot run; a failed
					// allocation throws OutOfMemoryError by itself.
					if (thread == null)
						throw new OutOfMemoryError();
					else
					{
						// Priority 4 is just below Thread.NORM_PRIORITY (5), so the master thread
						// and the user interface run ahead of the workers.
						thread.setPriority(4);
						thread.start();
						break;
					}
				} catch (Throwable e)
				{
					// .. but nope, something went wrong.
					decrementActiveThreads(parser);

					// Now, pass the exception to the caller
					throw e;
				}
			}
			else
			{
				// Nope - we still have max_threads threads running. Keep sleeping.
				try
				{
					// Send thread to sleep.
					wait(3000L);
				} catch (InterruptedException e)
				{
				}
			} // end if-else (if we have already max_threads threads running)
		} while (aborter.abortRequested() == false);
	}

	public synchronized void setStatus(String item, byte status)
	{
		frame_control.textfield_status.setText(item);
		application_status = status;
	}

	public synchronized byte getStatus()
	{
		return application_status;
	}

	/* -----==================== insert an unparsed page into our queue ====================----- */

	/**
	 * Insert a parser object for an unparsed page into the queue. Pages to be parsed go to the end,
	 * all others to the front.
	 */
	synchronized void inscribeUnparsedPage(SuckerParser parser)
	{
		if (parser.getParsePageFlag() == true)
			parser.insertLast(list_unparsed_pages);
		else
			// following insertFirst() causes all images to be downloaded before the
			// rest of the page is parsed.
			parser.insertFirst(list_unparsed_pages);

		frame_control.textfield_remaining_documents.setText(Long.toString(list_unparsed_pages.getNumberOfElements()));

		// notify the Master thread
		notifyAll();
	}

	/* -----==================== inscribe an URL in our save file hash table ====================----- */

	/**
	 * inscribe() writes the specified URL String into the saved files hashtable.
	 */
	synchronized void inscribeSaveFile(String url_string, File save_file)
	{
		// Case folding has to match in inscribeSaveFile, retrieveSaveFile and isURLKnown, or
		// lookups would miss entries stored under a different case.
		if (working_settings.treat_urls_case_insensitive == true)
			url_string = url_string.toLowerCase();

		// A plain Object stands in for a missing save file, because Hashtable rejects null values;
		// retrieveSaveFile and createParserForPage tell the two apart with instanceof File.
		table_saved_files.put(url_string, (save_file != null ? save_file : new Object()));
	}

	/* -----==================== retrieve an URL File object from our save file hash table ====================----- */

	/**
	 * retrieve() obtains the File object belonging to the specified URL String from the table of visited
	 * URLs.
	 * 
	 * @return the File object belonging to that URL, if it is present in the table. Returns null, if no such
	 *         File object was found in the table.
	 */
	synchronized Object retrieveSaveFile(String url_string)
	{
		if (working_settings.treat_urls_case_insensitive == true)
			url_string = url_string.toLowerCase();

		return table_saved_files.get(url_string);
	}

	synchronized boolean isURLKnown(String url_string)
	{
		if (working_settings.treat_urls_case_insensitive == true)
			url_string = url_string.toLowerCase();

		return table_saved_files.containsKey(url_string);
	}

	/* -----==================== create a Parser for a page and return a local URL ====================----- */

	/**
	 * createParserForPage() requests a new Parser and enqueues it, if necessary.
	 *
	 * @param quote_char
	 *           the quote character used when writing the local URL.
	 *
	 * @return true, if the URL was replaced by a local one. Otherwise, returns false.
	 */
	synchronized boolean createParserForPage(URL url, String ref_url_string, String url_string, byte in_file_kind,
			Parser calling_parser, int in_recursion_level, char quote_char) throws Problem, IOException
	{
		boolean url_replaced = false;

		// Obtain the query URL String and disregard reference tags.
		String query_url_string_wo_ref = Parser.getURLString(url, true, true, false, true);

		// check what kind of file we're querying
		boolean parse_page = (in_file_kind == Parser.FILE_HTML) || (in_file_kind == Parser.FILE_RAM)
				|| (in_file_kind == Parser.FILE_M3U);

		// Check if the URL has not already been visited. If it has been visited, simply call
		// calling_parser.writeLocalURL() and don't enqueue the page.
		Object obj;
		// A non-null entry means the URL was already handled; only a File entry can be
		// substituted, while a bare marker object leaves the original link in place and returns
		// false.
		if ((obj = retrieveSaveFile(query_url_string_wo_ref)) != null)
		{
			// The URL is already known. If the entry is a File object, the URL
			// has a local save file; otherwise it's only marked as visited.
			if (obj instanceof File)
			{
				calling_parser.writeLocalURL((File) obj, url.getRef(), quote_char);
				url_replaced = true;
			}
		}
		else
		{
			// determine whether or not to save this page
			String dir_name = null;
			// FILE_DATA, a plain data file, is always given the save dir, while HTML, RAM and M3U
			// files get it only if saving their kind is on and the regexp filter matches.
			if (in_file_kind == Parser.FILE_DATA)
				dir_name = page_save_dir;
			else if (in_file_kind == Parser.FILE_HTML && working_settings.save_html_pages
					|| in_file_kind == Parser.FILE_RAM
					&& working_settings.ram_file_action == Constants.RAM_SAVE
					|| in_file_kind == Parser.FILE_M3U
					&& working_settings.m3u_file_action == Constants.M3U_SAVE)
			{
				dir_name = (matchesRegexpFilter(url_string) == true ? page_save_dir : null);
			}

			// Now, create a new SuckerParser object associated with that URL.
			// We store the desired "Existing File Strategy" in a ModifiableInteger because
			// SuckerParser *may* change it.
			ModifiableInteger strategy = new ModifiableInteger(working_settings.existing_file_strategy);
			// The recursion level passed in is handed straight on; this method does no depth check
			// itself.
			SuckerParser parser = new SuckerParser(url, ref_url_string, working_settings.default_page_names, dir_name,
					in_file_kind, working_settings.use_absolute_paths_in_ram_files,
					working_settings.use_absolute_paths_in_m3u_files, strategy, set_files_in_use, aborter,
					in_recursion_level, working_settings.dont_allow_gt_in_strings,
					working_settings.accept_single_line_comments);

			// Now, see if SuckerParser didn't return a null save file.
			if (parser.getSaveFile() != null &&
            		(strategy.value == Constants.EXISTING_FILE_OVERWRITE || strategy.value == Constants.EXISTING_FILE_REUSE))
			{
				// Inscribe it into table of saved files.
				inscribeSaveFile(query_url_string_wo_ref, parser.getSaveFile());

				// Because we now have a save file for this URL, we can call calling_parser.writeLocalURL().
				calling_parser.writeLocalURL(parser.getSaveFile(), url.getRef(), quote_char);
				url_replaced = true;
			}
			else
				inscribeSaveFile(query_url_string_wo_ref, null); // mark the URL as visited without a save file

			// Let's try to enqueue the unparsed page. Do this only if the
			// current strategy will still allow parsing the page.
			if (strategy.value == Constants.EXISTING_FILE_OVERWRITE
					|| (strategy.value == Constants.EXISTING_FILE_REUSE && parse_page))
			{
				// Inscribe the Parser object into the list of unparsed pages.
				inscribeUnparsedPage(parser);
			}
		}

		return url_replaced;
	}

	/* -----==================== check if an URL matches the regexp filter pattern ====================----- */

	/**
	 * @return true, if the URL matches the regexp filter pattern or if there is no such pattern available.
	 *         returns false if the URL doesn't match the filter pattern.
	 */
	synchronized boolean matchesRegexpFilter(String url_string)
	{
		// With no pattern compiled, every URL passes. Perl5Matcher.matches needs the whole string
		// to match the pattern, not just part of it.
		if (working_settings.pattern_regexp_filter != null)
		{
			// The matcher is shared by all threads, so this method is synchronized.
			if (matcher_regexp_filter.matches(url_string, working_settings.pattern_regexp_filter) == false)
				return false;
		}

		// There's no pattern or it matches.
		return true;
	}

	/* -----==================== check if an URL matches the save types filter ====================----- */

	/**
	 * Checks whether a non-parsed object should be saved according to the save types. The given URL must be
	 * lower case.
	 * 
	 * @return true, if the URL ends with one of the save types or no save types are set. URLs without a
	 *         file extension are saved only if untyped non-HTML objects are to be saved.
	 */
	boolean matchesSaveTypesFilter(String lower_url_string_wo_ref)
	{
		// No save types list, or an empty one, means every URL with an extension is saved.
		boolean result = true;

		// determine trailing character
		int slash_index = lower_url_string_wo_ref.lastIndexOf('/');
		int dot_index = lower_url_string_wo_ref.lastIndexOf('.');

		// With no dot after the last slash, the URL has no extension; a URL with no slash or dot
		// at all also lands here because both indices are -1 and fall to the else branch.
		if (slash_index > dot_index)
		{
			// no file extension: the URL points to an untyped object.
			result = (working_settings.untyped_object_mode == Constants.UNTYPED_OBJECT_NON_HTML
					&& working_settings.save_untyped_non_html);
		}
		else
		{
			// check file type dependent filters
			if (working_settings.save_types != null && working_settings.save_types.length > 0)
			{
				result = false;
				for (int i = 0; i < working_settings.save_types.length; i++)
				{
					if (lower_url_string_wo_ref.endsWith(working_settings.save_types[i]) == true)
					{
						result = true;
						break;
					}
				}
			}
		}

		return result;
	}

	boolean isHTML(String lower_url_string_wo_ref)
	{
		// any URL ending in a slash is treated as an HTML page
		if (lower_url_string_wo_ref.endsWith("/") == true)
			return true;

		// scan the html-types file type filters list
		if (working_settings.html_types != null)
		{
			for (int i = 0; i < working_settings.html_types.length; i++)
			{
				if (lower_url_string_wo_ref.endsWith(working_settings.html_types[i]))
					return true;
			}
		}

		// determine trailing character
		int slash_index = lower_url_string_wo_ref.lastIndexOf('/');
		int dot_index = lower_url_string_wo_ref.lastIndexOf('.');

		if (slash_index > dot_index)
		{
			// no file extension: the untyped object mode decides whether
			// the object is treated as HTML.
			return (working_settings.untyped_object_mode == Constants.UNTYPED_OBJECT_HTML || working_settings.untyped_object_mode == Constants.UNTYPED_OBJECT_DIRECTORY);
		}

		return false;
	}

	boolean isRAM(String lower_url_string_wo_ref)
	{
		// unless we're told to parse RAM files, it's never a RAM file for
		// our purpose.
		if (working_settings.parse_ram_files == false)
			return false;

		// it's a RAM file if it ends with '.ram'
		if (lower_url_string_wo_ref.endsWith(".ram") == true)
			return true;
		else
			return false;
	}

	boolean isM3U(String lower_url_string_wo_ref)
	{
		// unless we're told to parse M3U files, it's never a M3U file for
		// our purpose.
		if (working_settings.parse_m3u_files == false)
			return false;

		// it's a M3U file if it ends with '.m3u'
		if (lower_url_string_wo_ref.endsWith(".m3u") == true)
			return true;
		else
			return false;
	}

	/* -----==================== log error because of an unexpected error ====================----- */

	synchronized void doUnexpectedError(Throwable e)
	{
		// Handle unexpected exceptions with a log file message.
		logError("*** UNEXPECTED ERROR: ", e);
	}

	/* -----==================== log a simple message into the log file ====================----- */

	public synchronized void logMessage(String message)
	{
		System.out.println();
		System.out.println(message);

		if (out_stream_logfile != null)
		{
			try
			{
				out_stream_logfile.writeBytes(Constants.endl + message + Constants.endl);
			} catch (IOException e1)
			{
				System.out.println("*** ERROR WHILE WRITING LOG FILE:");
				e1.printStackTrace();
			}
		}
	}

	/* -----==================== log an error message into the log file and increase error count ====================----- */

	public synchronized void logError(String message)
	{
		logMessage(message);
		incrementTotalErrors();
	}

	/* -----==================== log an error message + exception into the log file and increase error count ====================----- */

	public synchronized void logError(String message, Throwable e)
	{
		System.out.println();
		System.out.println(message);
		e.printStackTrace();

		if (out_stream_logfile != null)
		{
			try
			{
				out_stream_logfile.writeBytes(Constants.endl + message + Constants.endl);
				// The PrintWriter flushes each line, so the stack trace reaches the log file.
				e.printStackTrace(new PrintWriter(out_stream_logfile, true));
			} catch (IOException e1)
			{
				System.out.println("*** ERROR WHILE WRITING LOG FILE:");
				e1.printStackTrace();
			}
		}

		incrementTotalErrors();
	}

	/* -----==================== createIndexPage() ====================----- */

	/**
	 * Creates an index file in the page save dir that redirects to the specified target.
	 */
	private void createIndexPage(File in_target)
	{
		if (page_save_dir == null)
			return; // nothing to do if not saving any files.

		FileWriter file_writer = null;
		PrintWriter print_writer = null;

		try
		{
			// obtain the relative URL of the target
			String target_url_string = Parser.getRelativeFilePath(in_target, new File(page_save_dir), true);
			target_url_string = StringUtils.encodeURLCharacters(target_url_string);

			// Create the "index.html" file.
			File index_file = new File(page_save_dir, "index.html");
			ModifiableInteger strategy = new ModifiableInteger(working_settings.existing_file_strategy);
			// The file accessor applies the existing file strategy and may return a different File
			// from the one passed in, so the returned one is used.
			index_file = Parser.file_accessor.createFile(index_file, strategy, set_files_in_use);

			// Start writing to index file.
			file_writer = new FileWriter(index_file);
			print_writer = new PrintWriter(file_writer);

			print_writer.println("<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 3.2 Final//EN\">");
			print_writer.println("<HTML><HEAD>");
			print_writer.print("<META HTTP-EQUIV=\"Refresh\" CONTENT=\"0;URL='");
			print_writer.print(target_url_string);
			print_writer.println("'\">");
			print_writer.println("</HEAD>");
			print_writer.println("<SCRIPT LANGUAGE=\"JavaScript\">");
			print_writer.println("<!--");
			print_writer.print("    window.location = \"");
			print_writer.print(target_url_string);
			print_writer.println("\";");
			print_writer.println("//-->");
			print_writer.println("</SCRIPT>");
			print_writer.println("<BODY>");
			print_writer.print("<CENTER><H2><A HREF=\"" + target_url_string + "\">");
			print_writer.println("Click here!</A></H2></CENTER>");
			print_writer.println("</BODY></HTML>");
		} catch (IOException e)
		{
			logError("WARNING: Couldn't create top level index file.");
		} finally
		{
			try
			{
				if (print_writer != null)
				{
					print_writer.flush();
					print_writer.close();
				}

				if (file_writer != null)
					file_writer.close();
			} catch (IOException e)
			{
			}
		}
	}

	/* -----==================== writeLogFileHeader() ====================----- */

	private void writeLogFileHeader()
	{
		Date now = new Date();
		DateFormat df = DateFormat.getDateTimeInstance(DateFormat.FULL, DateFormat.LONG);
		df.setTimeZone(TimeZone.getDefault());

		// The date is formatted before this check, but nothing is written when the log file could
		// not be opened.
		if (out_stream_logfile == null)
			return;

		/* retrieve Operating System and Interpreter properties */
		String os_properties = System.getProperty("os.name", "Unknown") + ' '
				+ System.getProperty("os.version", "???") + " (" + System.getProperty("os.arch", "???") + ')';

		String interpreter_properties = System.getProperty("java.vendor", "Unknown") + " (Java Version: "
				+ System.getProperty("java.version", "???") + " / Class Version: "
				+ System.getProperty("java.class.version", "???") + ')';

		try
		{
			out_stream_logfile.writeBytes("** PageSucker " + version_string + " Logfile" + Constants.endl);
			out_stream_logfile.writeBytes("** Created on " + df.format(now) + Constants.endl);
			out_stream_logfile.writeBytes("** Platform: " + os_properties + Constants.endl);
			out_stream_logfile.writeBytes("** Interpreter: " + interpreter_properties + Constants.endl
					+ Constants.endl);
			working_settings.writeLog(out_stream_logfile);
		} catch (IOException e)
		{
			logMessage("*** Couldn't write log file header.");
		}
	}

	/* -----==================== askForPageSaveDir() ====================----- */

	/**
	 * This uses a modal FileDialog to ask the user for a page save dir.
	 * 
	 * @return The path of the selected directory, excluding a dummy filename, or null if the dialog was
	 *         cancelled.
	 */
	private String askForPageSaveDir()
	{
		// An AWT FileDialog can only pick files, so a placeholder name is set and only the chosen
		// directory is used; a cancelled dialog gives null.
		filedialog_save_page.setFile("(The filename is ignored)");
		filedialog_save_page.setVisible(true);

		return filedialog_save_page.getDirectory();
	}

	/* -----==================== initializeJavaVersion() ====================----- */

	/**
	 * Interprets the version String returned by system class and sets the corresponding integer variables.
	 */
	private static void initializeJavaVersion()
	{
		// For example, "1.1.7" gives 1, 1 and 7, and "1.2beta" gives 1 and 2 with sub sub version
		// 0; when a part does not parse, that part and all later ones stay 0.
		String version_string = System.getProperty("java.version", "0.0.0");
		String[] version_array = StringUtils.tokenizeString(version_string, '.');

		// keep only the leading digits of each part
		for (int i = 0; i < version_array.length; i++)
			version_array[i] = Constants.alphabet_decimal_number.span(version_array[i]);

		java_version = java_sub_version = java_sub_sub_version = 0;
		try
		{
			// obtain java version
			if (version_array.length > 0)
				java_version = Integer.parseInt(version_array[0]);

			// obtain java subversion
			if (version_array.length > 1)
				java_sub_version = Integer.parseInt(version_array[1]);

			// obtain java sub subversion
			if (version_array.length <= 2)
				return;
			java_sub_sub_version = Integer.parseInt(version_array[2]);
		} catch (NumberFormatException e)
		{
		}
	}
}
