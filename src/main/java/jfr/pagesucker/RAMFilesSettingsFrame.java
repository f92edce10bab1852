/*
 * Shows a settings window for how RealAudio (RAM) files are handled, with five checkboxes and
 * three radio buttons bound to the RAM fields of Main.sucker.editing_settings. setUpFrameContents
 * builds the controls from those settings, saveContentsValues writes the control states back, and
 * updateFromEditingSettings pushes the settings into existing controls again. itemStateChanged
 * keeps the dependent controls enabled or disabled as the user clicks. The parse option can only
 * be switched on when the registration checksums in PageSucker match.
 */
package jfr.pagesucker;

import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.GridBagConstraints;
import java.awt.event.ItemEvent;

import jfr.awt.MessageDialog;

import unnamed.Main;

public class RAMFilesSettingsFrame extends SuckerFrame {
	
	/**
	 * Passes the owner and the window title to SuckerFrame.
	 */
	public RAMFilesSettingsFrame(SuckerFrameOwner in_owner)	{
		super(in_owner, "Settings: RealAudio Files");
	}
	
	/**
	 * Each control goes in column 0, left-aligned, one grid row each; row is advanced after every
	 * add, and addVerticalSpace returns the row to continue from.
	 */
	protected void setUpFrameContents()	{
		int row = 0;
		
		// Only this checkbox and the three radios get an item listener, because only they change
		// which other controls are enabled.
		checkbox_parse_ram_files = new Checkbox("Recognize Indirectly Linked RealAudio/RealVideo Files (Via RAM Files)", null, Main.sucker.editing_settings.parse_ram_files);
		checkbox_parse_ram_files.addItemListener(this);
		addToGridBag(checkbox_parse_ram_files, row, 0, GridBagConstraints.WEST);
		row++;
		
		checkbox_accept_ram_files_not_in_hierarchy = new Checkbox("Accept RAM Files Not In Hierarchy", null, Main.sucker.editing_settings.accept_ram_files_not_in_hierarchy);
		addToGridBag(checkbox_accept_ram_files_not_in_hierarchy, row, 0, GridBagConstraints.WEST);
		row++;
		
		checkbox_accept_remote_ram_files = new Checkbox("Accept RAM Files On Remote Server", null, Main.sucker.editing_settings.accept_remote_ram_files);
		addToGridBag(checkbox_accept_remote_ram_files, row, 0, GridBagConstraints.WEST);
		row++;
		
		checkbox_consider_ram_files_on_same_level_as_page = new Checkbox("Consider RAM Files To Be On The Same Recursion Level As Their Host Page", null, Main.sucker.editing_settings.consider_ram_files_on_same_level_as_page);
		addToGridBag(checkbox_consider_ram_files_on_same_level_as_page, row, 0, GridBagConstraints.WEST);
		row++;
		
		checkbox_use_absolute_paths_in_ram_files = new Checkbox("Use Absolute Paths In Saved RAM Files", null, Main.sucker.editing_settings.use_absolute_paths_in_ram_files);
		addToGridBag(checkbox_use_absolute_paths_in_ram_files, row, 0, GridBagConstraints.WEST);
		row++;
		
		row = addVerticalSpace(row);
		
		radiogroup_ram_file_action = new CheckboxGroup();
		// A radio starts selected only if ram_file_action equals its constant; if the stored value
		// matches none of them, no radio is selected.
		radio_dont_save_ram_files = new Checkbox("Don't Save RAM Files, Just Take A Look At The Contained URL(s)", radiogroup_ram_file_action, Main.sucker.editing_settings.ram_file_action == Constants.RAM_DONT_SAVE);
		radio_dont_save_ram_files.addItemListener(this);
		addToGridBag(radio_dont_save_ram_files, row, 0, GridBagConstraints.WEST);
		row++;
		
		radio_save_ram_files = new Checkbox("Save RAM Files, Modifying The Contained URL(s)", radiogroup_ram_file_action, Main.sucker.editing_settings.ram_file_action == Constants.RAM_SAVE);
		radio_save_ram_files.addItemListener(this);
		addToGridBag(radio_save_ram_files, row, 0, GridBagConstraints.WEST);
		row++;
		
		radio_shortcircuit_ram_files = new Checkbox("Shortcircuit RAM Files, Creating A Direct Link To The First URL Contained Therein", radiogroup_ram_file_action, Main.sucker.editing_settings.ram_file_action == Constants.RAM_SHORTCIRCUIT);
		radio_shortcircuit_ram_files.addItemListener(this);
		addToGridBag(radio_shortcircuit_ram_files, row, 0, GridBagConstraints.WEST);
		row++;
		
		// Must come after every control is created, since it touches all of them.
		setContentsEnabledState();
	}
	
	/**
	 * Takes enabled states from the stored editing settings, not from the controls, so it matches
	 * the current settings. The absolute-paths box needs both parsing and saving; for example,
	 * parse true with RAM_SHORTCIRCUIT leaves it disabled.
	 */
	private void setContentsEnabledState()	{
		boolean parse = Main.sucker.editing_settings.parse_ram_files;
		boolean save = Main.sucker.editing_settings.ram_file_action == Constants.RAM_SAVE;
		
		checkbox_consider_ram_files_on_same_level_as_page.setEnabled(parse);
		checkbox_accept_ram_files_not_in_hierarchy.setEnabled(parse);
		checkbox_accept_remote_ram_files.setEnabled(parse);
		radio_dont_save_ram_files.setEnabled(parse);
		radio_save_ram_files.setEnabled(parse);
		radio_shortcircuit_ram_files.setEnabled(parse);
		checkbox_use_absolute_paths_in_ram_files.setEnabled(parse && save);
	}
	
	/**
	 * Copies every control state into the editing settings without validation and always reports
	 * success.
	 */
	public boolean saveContentsValues()	{
		Main.sucker.editing_settings.parse_ram_files = checkbox_parse_ram_files.getState();
		Main.sucker.editing_settings.accept_ram_files_not_in_hierarchy = checkbox_accept_ram_files_not_in_hierarchy.getState();
		Main.sucker.editing_settings.accept_remote_ram_files = checkbox_accept_remote_ram_files.getState();
		Main.sucker.editing_settings.consider_ram_files_on_same_level_as_page = checkbox_consider_ram_files_on_same_level_as_page.getState();
		Main.sucker.editing_settings.use_absolute_paths_in_ram_files = checkbox_use_absolute_paths_in_ram_files.getState();
		
		Checkbox cb = radiogroup_ram_file_action.getSelectedCheckbox();
		if(cb == radio_dont_save_ram_files)	{
			Main.sucker.editing_settings.ram_file_action = Constants.RAM_DONT_SAVE;
		}
		else if(cb == radio_save_ram_files)	{
			Main.sucker.editing_settings.ram_file_action = Constants.RAM_SAVE;
		}
		else	{
			Main.sucker.editing_settings.ram_file_action = Constants.RAM_SHORTCIRCUIT;
		}
		return true;
	}
	
	/**
	 * The reverse of saveContentsValues; it is also used to refresh controls that already exist.
	 */
	public void updateFromEditingSettings()	{
		checkbox_parse_ram_files.setState(Main.sucker.editing_settings.parse_ram_files);
		checkbox_accept_ram_files_not_in_hierarchy.setState(Main.sucker.editing_settings.accept_ram_files_not_in_hierarchy);
		checkbox_accept_remote_ram_files.setState(Main.sucker.editing_settings.accept_remote_ram_files);
		checkbox_consider_ram_files_on_same_level_as_page.setState(Main.sucker.editing_settings.consider_ram_files_on_same_level_as_page);
		checkbox_use_absolute_paths_in_ram_files.setState(Main.sucker.editing_settings.use_absolute_paths_in_ram_files);
		
		Checkbox cb;
		switch(Main.sucker.editing_settings.ram_file_action)	{
			case Constants.RAM_DONT_SAVE:
				cb = radio_dont_save_ram_files;
				break;
			
			case Constants.RAM_SAVE:
				cb = radio_save_ram_files;
				break;
			
			case Constants.RAM_SHORTCIRCUIT:
				cb = radio_shortcircuit_ram_files;
				break;
			
			// An unknown action value clears the group selection instead of picking a radio.
			default:
				cb = null;
				break;
		}
		radiogroup_ram_file_action.setSelectedCheckbox(cb);
		// Runs after the states are set; it reads the same settings the controls were just loaded
		// from.
		setContentsEnabledState();
	}
	
/******************************************************************************/
	
	public void itemStateChanged(ItemEvent evt)	{
		Object source = evt.getSource();
		boolean handled = false;
		if(source == checkbox_parse_ram_files)	{
			// When the two PageSucker checksum fields don't satisfy this relation, a stop dialog
			// appears and the box is forced back off. Marking the event handled skips the enable
			// logic, so the dependent controls keep their current state.
			if(PageSucker.registration_checksum1 + 485 != PageSucker.registration_checksum2)	{
				new MessageDialog(this, "Sorry, this option can be enabled in registered copies of PageSucker only. Select \"Register...\" from the \"File\" menu to enter your registration information.", MessageDialog.STOP).handle();
				((Checkbox) source).setState(false);
				handled = true;
			}
		}
		if(!handled)	{
			// Reads the live control states here, not the stored settings, because the user's
			// changes are not saved until saveContentsValues runs.
			boolean state_parse_ram_files = checkbox_parse_ram_files.getState();
			boolean state_save_ram_files = radio_save_ram_files.getState();
			
			if(source == checkbox_parse_ram_files)	{
				if(state_parse_ram_files)	{
					checkbox_accept_ram_files_not_in_hierarchy.setEnabled(true);
					checkbox_accept_remote_ram_files.setEnabled(true);
					checkbox_consider_ram_files_on_same_level_as_page.setEnabled(true);
					radio_dont_save_ram_files.setEnabled(true);
					radio_save_ram_files.setEnabled(true);
					radio_shortcircuit_ram_files.setEnabled(true);
					// With the save radio not selected, the absolute-paths box is left as it was,
					// which is disabled if parsing was off before.
					if(state_save_ram_files)	{
						checkbox_use_absolute_paths_in_ram_files.setEnabled(true);
					}
				}
				else	{
					checkbox_accept_ram_files_not_in_hierarchy.setEnabled(false);
					checkbox_accept_remote_ram_files.setEnabled(false);
					checkbox_consider_ram_files_on_same_level_as_page.setEnabled(false);
					radio_dont_save_ram_files.setEnabled(false);
					radio_save_ram_files.setEnabled(false);
					radio_shortcircuit_ram_files.setEnabled(false);
					checkbox_use_absolute_paths_in_ram_files.setEnabled(false);
				}
			}
			else if(source == radio_dont_save_ram_files || source == radio_save_ram_files || source == radio_shortcircuit_ram_files)	{
				// Any radio change re-checks only the save radio, so choosing don't-save or
				// shortcircuit disables the absolute-paths box.
				if(state_save_ram_files)	{
					checkbox_use_absolute_paths_in_ram_files.setEnabled(true);
				}
				else	{
					checkbox_use_absolute_paths_in_ram_files.setEnabled(false);
				}
			}
			else	{
				// Events from any other source are passed to SuckerFrame's handler.
				super.itemStateChanged(evt);
			}
		}
	}
	
/******************************************************************************/
	
	public Checkbox checkbox_parse_ram_files;
	
		/**
		 * The indented fields depend on checkbox_parse_ram_files and are enabled only while it is
		 * on.
		 */
		public Checkbox checkbox_accept_ram_files_not_in_hierarchy;
		
		public Checkbox checkbox_accept_remote_ram_files;
		
		public Checkbox checkbox_consider_ram_files_on_same_level_as_page;
		
		/**
		 * Enabled only when parsing is on and the save radio is selected.
		 */
		public Checkbox checkbox_use_absolute_paths_in_ram_files;
	
		/**
		 * Groups the three radios so that at most one of them is selected.
		 */
		public CheckboxGroup radiogroup_ram_file_action;
		
			public Checkbox radio_dont_save_ram_files;
			
			public Checkbox radio_save_ram_files;
			
			public Checkbox radio_shortcircuit_ram_files;
}
