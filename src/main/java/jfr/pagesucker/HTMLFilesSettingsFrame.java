/*
 * Shows the HTML handling options, such as saving, parsing scope, remote recursion depth, HTML
 * file types and what untyped object names mean. They are copied between widgets and
 * Main.sucker.editing_settings. saveContentsValues always returns true and corrects a bad depth on
 * the spot. The widgets are public because HTMLFilesSettings reads them directly while the frame
 * is open. itemStateChanged runs the registration check on two parsing options and keeps the data
 * settings' untyped non-HTML option in step with the radio buttons.
 */
package jfr.pagesucker;

import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.Label;
import java.awt.TextField;
import java.awt.event.ItemEvent;

import jfr.awt.MessageDialog;
import jfr.util.StringUtils;

import unnamed.Main;

public class HTMLFilesSettingsFrame extends SuckerFrame {

	public Checkbox checkbox_save_html_pages;
	public Checkbox checkbox_parse_html_pages_not_in_hierarchy;
	public Checkbox checkbox_parse_remote_html_pages;
	public Checkbox checkbox_consider_frames_on_same_level_as_page;
	/**
	 * Shows a depth of -1 as "INF" and holds a non-negative integer otherwise.
	 */
	public TextField textfield_max_remote_recursion_depth;
	public TextField textfield_html_types;
	public CheckboxGroup radiogroup_untyped_object;
	public Checkbox radio_untyped_object_directory;
	public Checkbox radio_untyped_object_non_html;
	public Checkbox radio_untyped_object_html;

	public HTMLFilesSettingsFrame(SuckerFrameOwner in_owner) {

		super(in_owner, "Settings: HTML Files");
	}


	protected void setUpFrameContents() {

		int row = 0;

		checkbox_save_html_pages = new Checkbox("Save Parsed HTML Pages", null,
			Main.sucker.editing_settings.save_html_pages);
		addToGridBag(checkbox_save_html_pages, row, 0, GridBagConstraints.WEST);
		row++;

		checkbox_parse_html_pages_not_in_hierarchy
			= new Checkbox("Parse HTML Pages Not In Hierarchy", null,
				Main.sucker.editing_settings.parse_html_pages_not_in_hierarchy);
		checkbox_parse_html_pages_not_in_hierarchy.addItemListener(this);
		addToGridBag(checkbox_parse_html_pages_not_in_hierarchy, row, 0, GridBagConstraints.WEST);
		row++;

		// The checkbox and the depth field share one row, both placed with the third argument set
		// to 2.
		checkbox_parse_remote_html_pages = new Checkbox("Parse HTML Pages On Remote Server, Up To Recursion Depth", null,
			Main.sucker.editing_settings.parse_remote_html_pages);
		checkbox_parse_remote_html_pages.addItemListener(this);
		addToGridBag(checkbox_parse_remote_html_pages, row, 2, GridBagConstraints.WEST);
		int v = Main.sucker.editing_settings.max_remote_recursion_depth;
		textfield_max_remote_recursion_depth = new TextField((v == -1 ? "INF" : String.valueOf(v)), 3);
		textfield_max_remote_recursion_depth.setEditable(true);
		textfield_max_remote_recursion_depth.setBackground(Color.white);
		addToGridBag(textfield_max_remote_recursion_depth, row, 2, GridBagConstraints.WEST);
		row++;

		checkbox_consider_frames_on_same_level_as_page
			= new Checkbox("Consider Frames To Be On Same Recursion Level As Main Page", null,
				Main.sucker.editing_settings.consider_frames_on_same_level_as_page);
		addToGridBag(checkbox_consider_frames_on_same_level_as_page, row, 0, GridBagConstraints.WEST);
		row++;

		row = addVerticalSpace(row);

		Label label = new Label("File Types To Be Considered HTML: ");
		addToGridBag(label, row, 1, GridBagConstraints.WEST);
		String html_types_string = StringUtils.arrayToString(Main.sucker.editing_settings.html_types, ", ");
		textfield_html_types = new TextField((html_types_string == null ? "" : html_types_string), Constants.HTML_TYPES_TEXTFIELD_SIZE);
		textfield_html_types.setEditable(true);
		textfield_html_types.setBackground(Color.white);
		addToGridBag(textfield_html_types, row, 0, GridBagConstraints.WEST);
		row++;

		row = addVerticalSpace(row);

		label = new Label("Object names without extensions denote:");
		addToGridBag(label, row, 0, GridBagConstraints.WEST);
		row++;
		// The three radio buttons share this group, so at most one is selected; the one whose
		// constant matches untyped_object_mode starts selected.
		radiogroup_untyped_object = new CheckboxGroup();
		radio_untyped_object_directory =
			new Checkbox(
				"directories",
				radiogroup_untyped_object,
				(Main.sucker.editing_settings.untyped_object_mode == Constants.UNTYPED_OBJECT_DIRECTORY)
			);
		radio_untyped_object_directory.addItemListener(this);
		addToGridBag(radio_untyped_object_directory, row, 0, GridBagConstraints.WEST);
		row++;
		radio_untyped_object_non_html =
			new Checkbox(
				"non HTML files",
				radiogroup_untyped_object,
				(Main.sucker.editing_settings.untyped_object_mode == Constants.UNTYPED_OBJECT_NON_HTML)
			);
		radio_untyped_object_non_html.addItemListener(this);
		addToGridBag(radio_untyped_object_non_html, row, 0, GridBagConstraints.WEST);
		row++;
		radio_untyped_object_html =
			new Checkbox(
				"HTML files",
				radiogroup_untyped_object,
				(Main.sucker.editing_settings.untyped_object_mode == Constants.UNTYPED_OBJECT_HTML)
			);
		radio_untyped_object_html.addItemListener(this);
		addToGridBag(radio_untyped_object_html, row, 0, GridBagConstraints.WEST);
		row++;
	}


	public boolean saveContentsValues() {

		Main.sucker.editing_settings.save_html_pages = checkbox_save_html_pages.getState();
		Main.sucker.editing_settings.parse_html_pages_not_in_hierarchy
			= checkbox_parse_html_pages_not_in_hierarchy.getState();
		Main.sucker.editing_settings.parse_remote_html_pages = checkbox_parse_remote_html_pages.getState();
		Main.sucker.editing_settings.consider_frames_on_same_level_as_page
			= checkbox_consider_frames_on_same_level_as_page.getState();

		// Uppercased so that "inf" is also accepted. A negative number or non-number stores 0 and
		// rewrites the field; for example, "-3" becomes 0.
		String s = textfield_max_remote_recursion_depth.getText().toUpperCase();
		if (s.equals("INF")) {
			Main.sucker.editing_settings.max_remote_recursion_depth = -1;
		}
		else {
			try {
				int v = Integer.parseInt(s);
				if (v < 0) {
					throw new NumberFormatException();
				}
				Main.sucker.editing_settings.max_remote_recursion_depth = v;
			}
			catch (NumberFormatException e) {
				Main.sucker.editing_settings.max_remote_recursion_depth = 0;
				textfield_max_remote_recursion_depth.setText("0");
			}
		}

		// Parsing the comma-separated type list into an array is left to the settings object.
		Main.sucker.editing_settings.buildHTMLTypesArrayFromString(textfield_html_types.getText());

		// When no radio button is selected, untyped_object_mode is left unchanged.
		Checkbox cb = radiogroup_untyped_object.getSelectedCheckbox();
		if (cb == radio_untyped_object_directory) {
			Main.sucker.editing_settings.untyped_object_mode = Constants.UNTYPED_OBJECT_DIRECTORY;
		}
		else if (cb == radio_untyped_object_non_html) {
			Main.sucker.editing_settings.untyped_object_mode = Constants.UNTYPED_OBJECT_NON_HTML;
		}
		else if (cb == radio_untyped_object_html) {
			Main.sucker.editing_settings.untyped_object_mode = Constants.UNTYPED_OBJECT_HTML;
		}

		return true;
	}


	public void updateFromEditingSettings() {

		checkbox_save_html_pages.setState(Main.sucker.editing_settings.save_html_pages);
		checkbox_parse_html_pages_not_in_hierarchy.setState(Main.sucker.editing_settings.parse_html_pages_not_in_hierarchy);
		checkbox_parse_remote_html_pages.setState(Main.sucker.editing_settings.parse_remote_html_pages);
		checkbox_consider_frames_on_same_level_as_page.setState(Main.sucker.editing_settings.consider_frames_on_same_level_as_page);
		int v = Main.sucker.editing_settings.max_remote_recursion_depth;
		// Any negative depth, not only -1, is shown as "INF".
		textfield_max_remote_recursion_depth.setText(v < 0 ? "INF" : String.valueOf(v));
		String html_types_string = StringUtils.arrayToString(Main.sucker.editing_settings.html_types, ", ");
		textfield_html_types.setText(html_types_string);

		Checkbox cb;
		// An unknown mode clears the radio selection by passing null.
		switch (Main.sucker.editing_settings.untyped_object_mode) {

			case Constants.UNTYPED_OBJECT_DIRECTORY: {
				cb = radio_untyped_object_directory;
				break;
			}

			case Constants.UNTYPED_OBJECT_NON_HTML: {
				cb = radio_untyped_object_non_html;
				break;
			}

			case Constants.UNTYPED_OBJECT_HTML: {
				cb = radio_untyped_object_html;
				break;
			}

			default: {
				cb = null;
				break;
			}
		}
		radiogroup_untyped_object.setSelectedCheckbox(cb);
	}


	public void itemStateChanged(ItemEvent evt) {

		Object source = evt.getSource();
		// Only these two parsing options get the registration check; when the check fails they are
		// forced off after the dialog.
		if (source == checkbox_parse_html_pages_not_in_hierarchy
			|| source == checkbox_parse_remote_html_pages) {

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
		else if (source == radio_untyped_object_directory
			|| source == radio_untyped_object_non_html
			|| source == radio_untyped_object_html) {

			// The data settings' untyped non-HTML option is enabled only when untyped names mean
			// non-HTML files and either embedded images or non-HTML objects are being saved. For
			// example, if the non-HTML radio button is chosen with image saving on, it is enabled;
			// the directories radio button disables it.
			boolean state_images = Main.sucker.settings_data.getStateSaveEmbeddedImages();
			boolean state_non_html = Main.sucker.settings_data.getStateSaveNonHTMLObjects();

			boolean state_untyped_non_html = radio_untyped_object_non_html.getState();

			if (state_untyped_non_html && (state_images || state_non_html)) {
				Main.sucker.settings_data.enableSaveUntypedNonHTMLObjects();
			}
			else {
				Main.sucker.settings_data.disableSaveUntypedNonHTMLObjects();
			}
		}
		else {
			super.itemStateChanged(evt);
		}
	}
}
