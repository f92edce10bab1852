/*
 * Presents the M3U playlist settings as a window of checkboxes and one radio group, and copies
 * values between those controls and Main.sucker.editing_settings. setUpFrameContents builds the
 * controls from the current editing settings, saveContentsValues writes their states back, and
 * updateFromEditingSettings reloads them after the settings change. Enabling follows two settings:
 * the other options and the radios are usable only while M3U parsing is on, and the absolute-paths
 * option only when the Save action is also chosen. itemStateChanged keeps that enabling in step as
 * the user clicks, and refuses a change of the parse checkbox unless the registration checksums
 * match.
 */
package jfr.pagesucker;

import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.GridBagConstraints;
import java.awt.event.ItemEvent;

import jfr.awt.MessageDialog;

import unnamed.Main;

public class M3UFilesSettingsFrame extends SuckerFrame {

    /**
     * Holds the three mutually exclusive action radios; its selection is what saveContentsValues
     * turns into editing_settings.m3u_file_action.
     */
    public CheckboxGroup radiogroup_m3u_file_action;
    public Checkbox checkbox_parse_m3u_files;
    public Checkbox checkbox_accept_m3u_files_not_in_hierarchy;
    public Checkbox checkbox_accept_remote_m3u_files;
    public Checkbox checkbox_consider_m3u_files_on_same_level_as_page;
    public Checkbox checkbox_use_absolute_paths_in_m3u_files;
    public Checkbox radio_dont_save_m3u_files;
    public Checkbox radio_save_m3u_files;
    public Checkbox radio_shortcircuit_m3u_files;

    public M3UFilesSettingsFrame(SuckerFrameOwner in_owner) {
        super(in_owner, "Settings: MPEG Layer 3 Files");
    }
    
    protected void setUpFrameContents() {
        // Each control gets its own grid row in column 0, so row is bumped after every add;
        // addVerticalSpace returns the row to continue from after a gap.
        int row = 0;
        checkbox_parse_m3u_files = new Checkbox("Recognize Indirectly Linked MPEG Layer 3 Files (Via M3U Files)", null,
            Main.sucker.editing_settings.parse_m3u_files);
        // Only the parse checkbox and the three radios get this frame as a listener, because only
        // they change which other controls are enabled.
        checkbox_parse_m3u_files.addItemListener(this);        
        addToGridBag(checkbox_parse_m3u_files, row, 0, GridBagConstraints.WEST);
        row++;
        
        checkbox_accept_m3u_files_not_in_hierarchy = new Checkbox("Accept M3U Files Not In Hierarchy", null,
        Main.sucker.editing_settings.accept_m3u_files_not_in_hierarchy);
        addToGridBag(checkbox_accept_m3u_files_not_in_hierarchy, row, 0, GridBagConstraints.WEST);
        row++;
        checkbox_accept_remote_m3u_files = new Checkbox("Accept M3U Files On Remote Server", null,
            Main.sucker.editing_settings.accept_remote_m3u_files);
        addToGridBag(checkbox_accept_remote_m3u_files, row, 0, GridBagConstraints.WEST);
        row++;
        checkbox_consider_m3u_files_on_same_level_as_page = new Checkbox
            ("Consider M3U Files To Be On The Same Recursion Level As Their Host Page", null,
            Main.sucker.editing_settings.consider_m3u_files_on_same_level_as_page);
        addToGridBag(checkbox_consider_m3u_files_on_same_level_as_page, row, 0, GridBagConstraints.WEST);
        row++;
        checkbox_use_absolute_paths_in_m3u_files = new Checkbox("Use Absolute Paths In Saved M3U Files", null,
            Main.sucker.editing_settings.use_absolute_paths_in_m3u_files);
        addToGridBag(checkbox_use_absolute_paths_in_m3u_files, row, 0, GridBagConstraints.WEST);
        row++;
        
        row = addVerticalSpace(row);
        
        radiogroup_m3u_file_action = new CheckboxGroup();
        
        // Each radio starts selected only when the stored action equals its constant; if the
        // stored action matches none of the three, the group starts with nothing selected.
        radio_dont_save_m3u_files = new Checkbox("Don't Save M3U Files, Just Take A Look At The Contained URL(s)", radiogroup_m3u_file_action,
            Main.sucker.editing_settings.m3u_file_action == Constants.M3U_DONT_SAVE);
        radio_dont_save_m3u_files.addItemListener(this);        
        addToGridBag(radio_dont_save_m3u_files, row, 0, GridBagConstraints.WEST);
        row++;
        
        radio_save_m3u_files = new Checkbox("Save M3U Files, Modifying The Contained URL(s)", radiogroup_m3u_file_action,
            Main.sucker.editing_settings.m3u_file_action == Constants.M3U_SAVE);
        radio_save_m3u_files.addItemListener(this);        
        addToGridBag(radio_save_m3u_files, row, 0, GridBagConstraints.WEST);
        row++;
        
        radio_shortcircuit_m3u_files = new Checkbox("Shortcircuit M3U Files, Creating A Direct Link To The First URL Contained Therein",
            radiogroup_m3u_file_action,
            Main.sucker.editing_settings.m3u_file_action == Constants.M3U_SHORTCIRCUIT);
        radio_shortcircuit_m3u_files.addItemListener(this);        
        addToGridBag(radio_shortcircuit_m3u_files, row, 0, GridBagConstraints.WEST);
        row++;
        
        // Must run last, since it calls setEnabled on every control created above and would hit a
        // null field if any were not yet built.
        setContentsEnabledState();
    }    
    
    /** Sets the enabled state of the content items depending on the
      * editing settings. */
    private void setContentsEnabledState() {
        // Reads the stored settings rather than the controls, so it reflects what was last loaded
        // or saved, not unsaved clicks. Example: parse true and action M3U_DONT_SAVE enable
        // everything except the absolute-paths checkbox.
        boolean parse = Main.sucker.editing_settings.parse_m3u_files;
        boolean save = Main.sucker.editing_settings.m3u_file_action == Constants.M3U_SAVE;
        
        checkbox_consider_m3u_files_on_same_level_as_page.setEnabled(parse);
        checkbox_accept_m3u_files_not_in_hierarchy.setEnabled(parse);
        checkbox_accept_remote_m3u_files.setEnabled(parse);
        radio_dont_save_m3u_files.setEnabled(parse);
        radio_save_m3u_files.setEnabled(parse);
        radio_shortcircuit_m3u_files.setEnabled(parse);
        checkbox_use_absolute_paths_in_m3u_files.setEnabled(parse && save);
    }
    
    public boolean saveContentsValues() {
        Main.sucker.editing_settings.parse_m3u_files = checkbox_parse_m3u_files.getState();
        Main.sucker.editing_settings.accept_m3u_files_not_in_hierarchy = checkbox_accept_m3u_files_not_in_hierarchy.getState();
        Main.sucker.editing_settings.accept_remote_m3u_files = checkbox_accept_remote_m3u_files.getState();
        Main.sucker.editing_settings.consider_m3u_files_on_same_level_as_page =
            checkbox_consider_m3u_files_on_same_level_as_page.getState();
        Main.sucker.editing_settings.use_absolute_paths_in_m3u_files = checkbox_use_absolute_paths_in_m3u_files.getState();
        
        // getSelectedCheckbox returns null when no radio is on; that case, like the shortcircuit
        // radio, falls into the final branch and stores M3U_SHORTCIRCUIT.
        Checkbox cb = radiogroup_m3u_file_action.getSelectedCheckbox();
        if (cb == radio_dont_save_m3u_files) {
            Main.sucker.editing_settings.m3u_file_action = Constants.M3U_DONT_SAVE;
        } else if (cb == radio_save_m3u_files) {
            Main.sucker.editing_settings.m3u_file_action = Constants.M3U_SAVE;
        } else {
            Main.sucker.editing_settings.m3u_file_action = Constants.M3U_SHORTCIRCUIT;
        }

        // Always reports success; nothing on this page is validated.
        return true;
    }    
    
    public void updateFromEditingSettings() {
        checkbox_parse_m3u_files.setState(Main.sucker.editing_settings.parse_m3u_files);
        checkbox_accept_m3u_files_not_in_hierarchy.setState(Main.sucker.editing_settings.accept_m3u_files_not_in_hierarchy);
        checkbox_accept_remote_m3u_files.setState(Main.sucker.editing_settings.accept_remote_m3u_files);
        checkbox_consider_m3u_files_on_same_level_as_page.setState(
            Main.sucker.editing_settings.consider_m3u_files_on_same_level_as_page);
        checkbox_use_absolute_paths_in_m3u_files.setState(Main.sucker.editing_settings.use_absolute_paths_in_m3u_files);
        
        Checkbox cb;
        // An unknown stored action maps to null, and setSelectedCheckbox(null) turns every radio
        // in the group off.
        switch (Main.sucker.editing_settings.m3u_file_action) {
            case Constants.M3U_DONT_SAVE:
                cb = radio_dont_save_m3u_files;
                break;
            case Constants.M3U_SAVE:
                cb = radio_save_m3u_files;
                break;
            case Constants.M3U_SHORTCIRCUIT:
                cb = radio_shortcircuit_m3u_files;
                break;
            default:
                cb = null;
        }
        radiogroup_m3u_file_action.setSelectedCheckbox(cb);
        
        // Runs after the states are restored so that enabling matches the newly loaded settings.
        setContentsEnabledState();
    }    

    public void itemStateChanged(ItemEvent evt) {
        Object source = evt.getSource();
        boolean handled = false;
        
        if (source == checkbox_parse_m3u_files) {
            // Any change of the parse checkbox, on or off, is checked; when the two registration
            // checksum fields do not differ by the expected offset, a stop dialog is shown and the
            // box is forced back off.
            if (PageSucker.registration_checksum1 + 485 != PageSucker.registration_checksum2) {
                new MessageDialog(this, "Sorry, this option can be enabled in registered copies of PageSucker only. Select \"Register...\" from the \"File\" menu to enter your registration information.", MessageDialog.STOP).handle();
                ((Checkbox)source).setState(false);
                handled = true;
            }
        }
        
        if (!handled) {
            // Both states are read after the click has already been applied, so they describe the
            // new selection.
            boolean state_parse_m3u_files = checkbox_parse_m3u_files.getState();
            boolean state_save_m3u_files = radio_save_m3u_files.getState();
            
            // enable or disable other fields depending on the state of this checkbox:
            if (source == checkbox_parse_m3u_files) {
                if (state_parse_m3u_files == true) {
                    checkbox_accept_m3u_files_not_in_hierarchy.setEnabled(true);
                    checkbox_accept_remote_m3u_files.setEnabled(true);
                    checkbox_consider_m3u_files_on_same_level_as_page.setEnabled(true);
                    radio_dont_save_m3u_files.setEnabled(true);
                    radio_save_m3u_files.setEnabled(true);
                    radio_shortcircuit_m3u_files.setEnabled(true);
                    // When parsing comes back on, the absolute-paths box is enabled only if Save
                    // is the selected action; otherwise its enabled state is left unchanged.
                    if (state_save_m3u_files) {
                        checkbox_use_absolute_paths_in_m3u_files.setEnabled(true);
                    }
                } else {
                    checkbox_accept_m3u_files_not_in_hierarchy.setEnabled(false);
                    checkbox_accept_remote_m3u_files.setEnabled(false);
                    checkbox_consider_m3u_files_on_same_level_as_page.setEnabled(false);
                    radio_dont_save_m3u_files.setEnabled(false);
                    radio_save_m3u_files.setEnabled(false);
                    radio_shortcircuit_m3u_files.setEnabled(false);
                    checkbox_use_absolute_paths_in_m3u_files.setEnabled(false);
                }
            
            } else if (source == radio_dont_save_m3u_files
                       || source == radio_save_m3u_files
                       || source == radio_shortcircuit_m3u_files) {
                // Whichever radio fired, only the Save radio's state decides; for example, picking
                // Shortcircuit makes state_save false and disables the absolute-paths box.
                if (state_save_m3u_files) {
                    checkbox_use_absolute_paths_in_m3u_files.setEnabled(true);
                } else {
                    checkbox_use_absolute_paths_in_m3u_files.setEnabled(false);
                }
            
            } else {
                // Events from any other source go to the superclass handler unchanged.
                super.itemStateChanged(evt);
            }
        }
    }
    
}
