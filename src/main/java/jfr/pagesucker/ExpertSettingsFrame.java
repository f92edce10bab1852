/*
 * Shows the expert download settings as a grid-bag form and moves them between its widgets and the
 * shared Main.sucker.editing_settings object. setUpFrameContents builds each widget from the
 * current settings. saveContentsValues validates the entries and writes them back, clamping the
 * thread counts. A bad regexp or an invalid default page name shows a dialog, shows the frame
 * again and returns false. updateFromEditingSettings copies the settings back into the widgets.
 * Events from the Set button and the filter checkbox are handled here, and events from any other
 * source go on to SuckerFrame.
 */
package jfr.pagesucker;

import org.apache.oro.text.regex.MalformedPatternException;
import org.apache.oro.text.regex.Perl5Pattern;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Color;
import java.awt.FileDialog;
import java.awt.GridBagConstraints;
import java.awt.Label;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.io.File;

import jfr.awt.MessageDialog;
import jfr.html.Parser;
import jfr.util.StringUtils;

import unnamed.Main;

public class ExpertSettingsFrame extends SuckerFrame {

	Button button_set_logfilespec;

	TextField textfield_default_page_names;
	TextField textfield_max_threads;
	TextField textfield_max_parsing_threads;
	TextField textfield_logfilespec;
	TextField textfield_regexp_filter;
	Checkbox checkbox_regexp_filter;
	Checkbox checkbox_dont_allow_gt_in_strings;
	Checkbox checkbox_accept_single_line_comments;
	Checkbox checkbox_log_history;
	Checkbox checkbox_treat_urls_case_insensitive;

	/**
	 * Created with the frame and reused for every Set click. SAVE mode allows a file name that
	 * does not exist yet to be chosen.
	 */
	private FileDialog filedialog_logfile = new FileDialog(Main.sucker.frame_control, "Choose a log file name:", FileDialog.SAVE);

	public ExpertSettingsFrame(SuckerFrameOwner in_owner) {

		super(in_owner, "Settings: Expert");
	}


	/**
	 * row counts grid rows. A label and its field share one row, and row is advanced after each
	 * pair; addVerticalSpace returns the next free row after the gap.
	 */
	protected void setUpFrameContents() {

		int row = 0;

		Label label = new Label("Default Page Names:");
		addToGridBag(label, row, 1, GridBagConstraints.WEST);
		// The null guard turns a null result from arrayToString into an empty field instead of
		// passing null to TextField.
		String names_string = StringUtils.arrayToString(Main.sucker.editing_settings.default_page_names, ", ");
		textfield_default_page_names = new TextField((names_string == null ? "" : names_string), Constants.DEFAULT_NAME_TEXTFIELD_SIZE);
		textfield_default_page_names.setEditable(true);
		textfield_default_page_names.setBackground(Color.white);
		addToGridBag(textfield_default_page_names, row, 0, GridBagConstraints.WEST);
		row++;

		label = new Label("Log File Spec:");
		addToGridBag(label, row, 1, GridBagConstraints.WEST);
		// The field only displays the spec, decoded and shortened by compressString to a limit of
		// 25. It is not editable, so the full path in editing_settings.logfilespec changes only
		// through the Set button.
		String compressed_logfilespec = StringUtils.compressString(StringUtils.decodeEncodedCharacters(Main.sucker.editing_settings.logfilespec, false), 25);
		textfield_logfilespec = new TextField(compressed_logfilespec, Constants.LOGFILE_TEXTFIELD_SIZE);
		textfield_logfilespec.setEditable(false);
		addToGridBag(textfield_logfilespec, row, GridBagConstraints.RELATIVE, GridBagConstraints.WEST);
		button_set_logfilespec = new Button("Set");
		button_set_logfilespec.setBackground(Color.white);
		button_set_logfilespec.addActionListener(this);
		addToGridBag(button_set_logfilespec, row, 0, GridBagConstraints.EAST);
		row++;

		checkbox_log_history = new Checkbox("Log Download History (All Downloaded URLs Will Be Written To The Log File)", null,
			Main.sucker.editing_settings.log_history);
		addToGridBag(checkbox_log_history, row, 0, GridBagConstraints.WEST);
		row++;

		row = addVerticalSpace(row);

		label = new Label("Max. Concurrent Threads:");
		addToGridBag(label, row, 1, GridBagConstraints.WEST);
		textfield_max_threads = new TextField(String.valueOf(Main.sucker.editing_settings.max_threads), 3);
		textfield_max_threads.setEditable(true);
		textfield_max_threads.setBackground(Color.white);
		addToGridBag(textfield_max_threads, row, 0, GridBagConstraints.WEST);
		row++;

		label = new Label("Max. Threads For Parsing HTML:");
		addToGridBag(label, row, 1, GridBagConstraints.WEST);
		textfield_max_parsing_threads = new TextField(String.valueOf(Main.sucker.editing_settings.max_parsing_threads), 3);
		textfield_max_parsing_threads.setEditable(true);
		textfield_max_parsing_threads.setBackground(Color.white);
		addToGridBag(textfield_max_parsing_threads, row, 0, GridBagConstraints.WEST);
		row++;

		row = addVerticalSpace(row);

		// The box starts checked only when a compiled pattern exists. A stored filter string with
		// a null pattern therefore shows unchecked.
		checkbox_regexp_filter = new Checkbox("Global Save Filter - URL Must Match Regexp:", null,
			(Main.sucker.editing_settings.pattern_regexp_filter != null));
		// Registered so that itemStateChanged can run the registration check whenever this box is
		// toggled.
		checkbox_regexp_filter.addItemListener(this);
		addToGridBag(checkbox_regexp_filter, row, 1, GridBagConstraints.WEST);
		textfield_regexp_filter = new TextField(Main.sucker.editing_settings.string_regexp_filter, Constants.REGEXP_FILTER_TEXTFIELD_SIZE);
		textfield_regexp_filter.setEditable(true);
		textfield_regexp_filter.setBackground(Color.white);
		addToGridBag(textfield_regexp_filter, row, 0, GridBagConstraints.WEST);
		row++;

		row = addVerticalSpace(row);

		checkbox_dont_allow_gt_in_strings = new Checkbox("Don't allow '>' Characters in HTML Strings (use to recover broken HTML code)", null,
			Main.sucker.editing_settings.dont_allow_gt_in_strings);
		addToGridBag(checkbox_dont_allow_gt_in_strings, row, 0, GridBagConstraints.WEST);
		row++;

		checkbox_accept_single_line_comments = new Checkbox("Unterminated HTML Comments Are Single Line Comments (for broken HTML code)", null,
			Main.sucker.editing_settings.accept_single_line_comments);
		addToGridBag(checkbox_accept_single_line_comments, row, 0, GridBagConstraints.WEST);
		row++;

		checkbox_treat_urls_case_insensitive = new Checkbox("Treat URLs As Case Insensitive", null,
			Main.sucker.editing_settings.treat_urls_case_insensitive);
		addToGridBag(checkbox_treat_urls_case_insensitive, row, 0, GridBagConstraints.WEST);
		row++;
	}


	/**
	 * Writes max_threads before max_parsing_threads because the parsing limit is clamped to the
	 * new thread count. On the first invalid field it returns false, and the values written before
	 * that point stay stored.
	 */
	public boolean saveContentsValues() {

		try {
			// Examples: "0" stores 1 and "abc" stores 10, and in both cases the field is rewritten
			// to show the stored value.
			int v = Integer.parseInt(textfield_max_threads.getText());
			if (v < 1) {
				Main.sucker.editing_settings.max_threads = 1;
				textfield_max_threads.setText("1");
			}
			else {
				Main.sucker.editing_settings.max_threads = v;
			}
		}
		catch (NumberFormatException e) {
			Main.sucker.editing_settings.max_threads = 10;
			textfield_max_threads.setText("10");
		}

		try {
			int v = Integer.parseInt(textfield_max_parsing_threads.getText());
			// With max_threads 4: an entry of 9 becomes 4, an entry of 0 becomes 1, and a
			// non-number becomes 4 through the catch below.
			if (v > Main.sucker.editing_settings.max_threads) {
				Main.sucker.editing_settings.max_parsing_threads = Main.sucker.editing_settings.max_threads;
				textfield_max_parsing_threads.setText(String.valueOf(Main.sucker.editing_settings.max_parsing_threads));
			}
			else if (v < 1) {
				Main.sucker.editing_settings.max_parsing_threads = 1;
				textfield_max_parsing_threads.setText("1");
			}
			else {
				Main.sucker.editing_settings.max_parsing_threads = v;
			}
		}
		catch (NumberFormatException e) {
			Main.sucker.editing_settings.max_parsing_threads = Main.sucker.editing_settings.max_threads;
			textfield_max_parsing_threads.setText(String.valueOf(Main.sucker.editing_settings.max_parsing_threads));
		}

		String regexp_filter_text = textfield_regexp_filter.getText();
		// The text is kept even when the filter is off or fails to compile, so it is shown again
		// the next time the frame is filled.
		Main.sucker.editing_settings.string_regexp_filter = regexp_filter_text;

		// A null pattern is what marks the filter as off; the checkbox's initial state is derived
		// from it, not from the text.
		if (checkbox_regexp_filter.getState() == true && regexp_filter_text.length() != 0) {

			try {
				Main.sucker.editing_settings.pattern_regexp_filter
					= (Perl5Pattern) Main.sucker.compiler_regexp_filter.compile(regexp_filter_text);
			}
			catch (MalformedPatternException e) {
				// After the dialog, the frame is shown again and the bad text is selected so it
				// can be corrected. The false result tells the caller the save did not go through.
				new MessageDialog(this, "Invalid Regular Expression Filter Pattern\n"
					+ "(must conform to the Perl5 regexp syntax).", MessageDialog.STOP).handle();
				this.setVisible(true);
				textfield_regexp_filter.requestFocus();
				textfield_regexp_filter.selectAll();
				return false;
			}
		}
		else {
			Main.sucker.editing_settings.pattern_regexp_filter = null;
		}

		String default_names_string = textfield_default_page_names.getText();
		if (default_names_string.length() != 0) {

			// Splits the text on commas into separate page names.
			String[] default_page_names = StringUtils.tokenizeString(default_names_string, ',', false, Parser.alphabet_whitespace, false);

			for (int i = 0; i < default_page_names.length; i++) {

				String lower_default_name = default_page_names[i].toLowerCase();

				// Compares the lowercase form of each name. "index.html" passes when ".html" is an
				// HTML type, and "index.txt" fails. "default" has no dot, so it passes only when
				// untyped objects count as HTML. settings_html reads the HTML Files frame's
				// unsaved widgets while that frame is open.
				if (Main.sucker.settings_html.isOfHTMLType(lower_default_name) == false
					&& (lower_default_name.indexOf('.') != -1 || Main.sucker.settings_html.isUntypedObjectHTML() == false)) {

					new MessageDialog(this, "Invalid parameter: Default page names must denote HTML files.",
						MessageDialog.STOP).handle();
					this.setVisible(true);
					textfield_default_page_names.requestFocus();
					textfield_default_page_names.selectAll();
					return false;
				}
			}

			// The names are stored as typed; only the check above uses the lowercase form.
			Main.sucker.editing_settings.default_page_names = default_page_names;
		}
		else {
			// An empty field clears the list rather than storing an empty array.
			Main.sucker.editing_settings.default_page_names = null;
		}

		Main.sucker.editing_settings.treat_urls_case_insensitive = checkbox_treat_urls_case_insensitive.getState();
		Main.sucker.editing_settings.log_history = checkbox_log_history.getState();

		Main.sucker.editing_settings.dont_allow_gt_in_strings = checkbox_dont_allow_gt_in_strings.getState();
		Main.sucker.editing_settings.accept_single_line_comments = checkbox_accept_single_line_comments.getState();

		return true;
	}


	/**
	 * The reverse of saveContentsValues: refreshes every widget from editing_settings, including
	 * the shortened log file display.
	 */
	public void updateFromEditingSettings() {

		String compressed_logfilespec = StringUtils.compressString(StringUtils.decodeEncodedCharacters(Main.sucker.editing_settings.logfilespec, false), 25);
		textfield_logfilespec.setText(compressed_logfilespec);
		textfield_max_threads.setText(String.valueOf(Main.sucker.editing_settings.max_threads));
		textfield_max_parsing_threads.setText(String.valueOf(Main.sucker.editing_settings.max_parsing_threads));
		textfield_regexp_filter.setText(Main.sucker.editing_settings.string_regexp_filter);
		checkbox_regexp_filter.setState(Main.sucker.editing_settings.pattern_regexp_filter != null);
		String s = StringUtils.arrayToString(Main.sucker.editing_settings.default_page_names, ", ");
		textfield_default_page_names.setText(s);
		checkbox_treat_urls_case_insensitive.setState(Main.sucker.editing_settings.treat_urls_case_insensitive);
		checkbox_log_history.setState(Main.sucker.editing_settings.log_history);
		checkbox_dont_allow_gt_in_strings.setState(Main.sucker.editing_settings.dont_allow_gt_in_strings);
		checkbox_accept_single_line_comments.setState(Main.sucker.editing_settings.accept_single_line_comments);
	}


	/**
	 * The Set button opens the log file dialog; every other source goes to SuckerFrame's handler.
	 */
	public void actionPerformed(ActionEvent evt) {

		Object source = evt.getSource();
		if (source == button_set_logfilespec) {

			setLogFileSpec();
		}
		else {
			super.actionPerformed(evt);
		}
	}


	/**
	 * Only the filter checkbox gets the registration check here. When the check passes, the event
	 * is consumed and nothing more is done.
	 */
	public void itemStateChanged(ItemEvent evt) {

		Object source = evt.getSource();
		if (source == checkbox_regexp_filter) {

			// When the two checksums fail this comparison, the user is told why and the box is
			// forced back off, whichever way it was toggled.
			if (PageSucker.registration_checksum1 + 485 != PageSucker.registration_checksum2) {

				new MessageDialog(
					this,
					"Sorry, this option can be enabled in registered copies of PageSucker only."
					+ " Select \"Register...\" from the \"File\" menu to enter your registration information.",
					MessageDialog.STOP
				).handle();
				((Checkbox) source).setState(false);
				return;
			}
		}
		else {
			super.itemStateChanged(evt);
		}
	}


	/**
	 * Seeds the dialog with the current log file name and stores the chosen directory plus file
	 * name. A cancelled dialog leaves the setting alone.
	 */
	private void setLogFileSpec() {

		// extract the file name component of logfilespec

		String file;
		// Example with separator '/': "/tmp/logs/pages.log" yields "pages.log", and a spec with no
		// separator is used whole.
		int slash_index = Main.sucker.editing_settings.logfilespec.lastIndexOf(File.separatorChar);
		if (slash_index >= 0) {
			file = Main.sucker.editing_settings.logfilespec.substring(slash_index + 1);
		}
		else {
			file = Main.sucker.editing_settings.logfilespec;
		}

		// ask user for filename and location

		filedialog_logfile.setFile(file);
		filedialog_logfile.setVisible(true);

		String dir = filedialog_logfile.getDirectory();
		file = filedialog_logfile.getFile();

		// A cancelled FileDialog returns a null file, so nothing is changed in that case.
		if (dir != null && file != null) {

			// The new spec is the directory string with the file name appended directly, with
			// nothing inserted between them.
			String fspec = (new StringBuffer(dir)).append(file).toString();
			Main.sucker.editing_settings.logfilespec = fspec;

			String compressed_logfilespec = StringUtils.compressString(StringUtils.decodeEncodedCharacters(fspec, false), 25);
			textfield_logfilespec.setText(compressed_logfilespec);
		}
	}
}
