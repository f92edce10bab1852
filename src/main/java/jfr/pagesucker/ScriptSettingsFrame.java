/*
 * Shows three JavaScript-related URL-guessing checkboxes and copies their states to and from
 * Main.sucker.editing_settings: setUpFrameContents and updateFromEditingSettings read the
 * settings, and saveContentsValues writes them back. In unregistered copies, checkbox changes are
 * refused and the box is reset.
 */
package jfr.pagesucker;

import java.awt.Checkbox;
import java.awt.GridBagConstraints;
import java.awt.event.ItemEvent;

import jfr.awt.MessageDialog;

import unnamed.Main;

public class ScriptSettingsFrame extends SuckerFrame {

	public Checkbox checkbox_guess_urls_in_javascript;
	public Checkbox checkbox_guess_urls_in_select;
	public Checkbox checkbox_recognize_javascript_in_tags;


	public ScriptSettingsFrame(SuckerFrameOwner in_owner) {

		super(in_owner, "Settings: JavaScript");
	}



	/**
	 * Each checkbox takes its starting state from editing_settings and sits west-aligned in its
	 * own row of column 0, rows 0 to 2.
	 */
	protected void setUpFrameContents() {

		int row = 0;

		checkbox_guess_urls_in_javascript = new Checkbox("Guess URLs In JavaScript Blocks (<SCRIPT> ... </SCRIPT>)", null, Main.sucker.editing_settings.guess_urls_in_javascript);
		checkbox_guess_urls_in_javascript.addItemListener(this);
		addToGridBag(checkbox_guess_urls_in_javascript, row, 0, GridBagConstraints.WEST);
		row++;
		
		checkbox_guess_urls_in_select = new Checkbox("Guess URLs In Selectors (<OPTION VALUE=\"url\">)", null, Main.sucker.editing_settings.guess_urls_in_select);
		checkbox_guess_urls_in_select.addItemListener(this);
		addToGridBag(checkbox_guess_urls_in_select, row, 0, GridBagConstraints.WEST);
		row++;
		
		checkbox_recognize_javascript_in_tags = new Checkbox("Recognize JavaScript In Tags (<A HREF=\"...\" onClick=\"url\"> etc.)", null, Main.sucker.editing_settings.recognize_javascript_in_tags);
		checkbox_recognize_javascript_in_tags.addItemListener(this);
		addToGridBag(checkbox_recognize_javascript_in_tags, row, 0, GridBagConstraints.WEST);
		row++;
		
	}

	/**
	 * Always returns true, so nothing here can be rejected.
	 */
	public boolean saveContentsValues() {

		Main.sucker.editing_settings.guess_urls_in_javascript = checkbox_guess_urls_in_javascript.getState();
		Main.sucker.editing_settings.guess_urls_in_select = checkbox_guess_urls_in_select.getState();
		Main.sucker.editing_settings.recognize_javascript_in_tags = checkbox_recognize_javascript_in_tags.getState();

		return true;
	}

	public void updateFromEditingSettings() {

		checkbox_guess_urls_in_javascript.setState(Main.sucker.editing_settings.guess_urls_in_javascript);
		checkbox_guess_urls_in_select.setState(Main.sucker.editing_settings.guess_urls_in_select);
		checkbox_recognize_javascript_in_tags.setState(Main.sucker.editing_settings.recognize_javascript_in_tags);
	}

	/**
	 * A copy counts as registered when registration_checksum2 equals registration_checksum1 plus
	 * 485. Otherwise any change, even unchecking, shows the notice and leaves the box unchecked;
	 * Checkbox.setState sends no ItemEvent, so this handler is not triggered again.
	 */
	public void itemStateChanged(ItemEvent evt) {

		Object src = evt.getSource();
		if (src instanceof Checkbox) {
			// these options are available in registered copies only
			if (PageSucker.registration_checksum1 + 485 != PageSucker.registration_checksum2) {
				new MessageDialog(this, "Sorry, this option can be enabled in registered copies of PageSucker only. Select \"Register...\" from the \"File\" menu to enter your registration information.", MessageDialog.STOP).handle();
				((Checkbox)src).setState(false);
				return;
			}
			// Checkbox events, even accepted ones, never reach super.itemStateChanged; only events
			// from other sources do.
			return;
		}

		super.itemStateChanged(evt);
	}


}
