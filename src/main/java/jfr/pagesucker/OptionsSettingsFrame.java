/*
 * Shows general download options: a five-way radio group for what to do when a local save file
 * already exists, and three independent checkboxes. Controls are created from
 * Main.sucker.editing_settings in setUpFrameContents, written back in saveContentsValues and
 * refreshed from the settings in updateFromEditingSettings. This class registers no listeners and
 * sets no enabling rules, so unlike the M3U page no control here depends on another.
 */
package jfr.pagesucker;

import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.GridBagConstraints;
import java.awt.Label;

import unnamed.Main;

public class OptionsSettingsFrame extends SuckerFrame {
    
    /**
     * Its selection maps one-to-one onto the Constants.EXISTING_FILE_* value stored in
     * editing_settings.existing_file_strategy.
     */
    public CheckboxGroup radiogroup_existing_file_options;
    public Checkbox radio_existing_file_overwrite;
    public Checkbox radio_existing_file_reuse;
    public Checkbox radio_existing_file_ignore;
    public Checkbox radio_existing_file_modify_prefix;
    public Checkbox radio_existing_file_modify_suffix;
    public Checkbox checkbox_alphanumeric_filenames;
    public Checkbox checkbox_beep_when_finished;
    /**
     * Public because OptionsSettings.isRememberWindowPositions reads its state directly while this
     * window exists, so that answer reflects unsaved clicks.
     */
    public Checkbox checkbox_remember_window_positions;

    public OptionsSettingsFrame(SuckerFrameOwner in_owner) {
        super(in_owner, "Settings: Options");
    }
    
    protected void setUpFrameContents() {
        // Rows are numbered from 0 in column 0; addVerticalSpace returns the next free row after
        // inserting a gap.
        int row = 0;

        // The label only introduces the radios below and is not kept in a field, since nothing
        // reads it later.
        Label label = new Label("If save file already exists:");
        addToGridBag(label, row, 0, GridBagConstraints.WEST);
        row++;

        radiogroup_existing_file_options = new CheckboxGroup();

        // Each radio starts selected only when the stored strategy equals its constant, so an
        // unrecognized stored value leaves the whole group unselected.
        radio_existing_file_overwrite = new Checkbox("Overwrite existing file", radiogroup_existing_file_options,
                                                     Main.sucker.editing_settings.existing_file_strategy == Constants.EXISTING_FILE_OVERWRITE);
        addToGridBag(radio_existing_file_overwrite, row, 0, GridBagConstraints.WEST);
        row++;
        
        radio_existing_file_reuse = new Checkbox("Use existing file, unless empty", radiogroup_existing_file_options,
                                                 Main.sucker.editing_settings.existing_file_strategy == Constants.EXISTING_FILE_REUSE);
        addToGridBag(radio_existing_file_reuse, row, 0, GridBagConstraints.WEST);
        row++;
        
        radio_existing_file_ignore = new Checkbox("Don't download and keep original URL", radiogroup_existing_file_options,
                                                  Main.sucker.editing_settings.existing_file_strategy == Constants.EXISTING_FILE_IGNORE);
        addToGridBag(radio_existing_file_ignore, row, 0, GridBagConstraints.WEST);
        row++;
        
        radio_existing_file_modify_prefix = new Checkbox("Modify new file's name by prefixing a number", radiogroup_existing_file_options,
                                                         Main.sucker.editing_settings.existing_file_strategy == Constants.EXISTING_FILE_MODIFY_PREFIX);
        addToGridBag(radio_existing_file_modify_prefix, row, 0, GridBagConstraints.WEST);
        row++;
        
        radio_existing_file_modify_suffix = new Checkbox("Modify new file's name by suffixing a number", radiogroup_existing_file_options,
                                                         Main.sucker.editing_settings.existing_file_strategy == Constants.EXISTING_FILE_MODIFY_SUFFIX);
        addToGridBag(radio_existing_file_modify_suffix, row, 0, GridBagConstraints.WEST);
        row++;
        
        row = addVerticalSpace(row);

        checkbox_alphanumeric_filenames = new Checkbox("Use Alphanumeric Local Filenames", null,
            Main.sucker.editing_settings.alphanumeric_filenames);
        addToGridBag(checkbox_alphanumeric_filenames, row, 0, GridBagConstraints.WEST);
        row++;

        row = addVerticalSpace(row);

        checkbox_beep_when_finished = new Checkbox("Beep & Show Dialog When A Download Is Finished", null,
            Main.sucker.editing_settings.beep_when_finished);
        addToGridBag(checkbox_beep_when_finished, row, 0, GridBagConstraints.WEST);
        row++;
        checkbox_remember_window_positions = new Checkbox("Remember Window Positions", null,
            Main.sucker.editing_settings.remember_window_positions);
        addToGridBag(checkbox_remember_window_positions, row, 0, GridBagConstraints.WEST);
        row++;
    }    

    public boolean saveContentsValues() {
        // If no radio is selected, getSelectedCheckbox returns null, none of the branches match,
        // and the stored strategy keeps its previous value.
        Checkbox cb = radiogroup_existing_file_options.getSelectedCheckbox();
        if (cb == radio_existing_file_overwrite) {
            Main.sucker.editing_settings.existing_file_strategy = Constants.EXISTING_FILE_OVERWRITE;
        } else if (cb == radio_existing_file_reuse) {
            Main.sucker.editing_settings.existing_file_strategy = Constants.EXISTING_FILE_REUSE;
        } else if (cb == radio_existing_file_ignore) {
            Main.sucker.editing_settings.existing_file_strategy = Constants.EXISTING_FILE_IGNORE;
        } else if (cb == radio_existing_file_modify_prefix) {
            Main.sucker.editing_settings.existing_file_strategy = Constants.EXISTING_FILE_MODIFY_PREFIX;
        } else if (cb == radio_existing_file_modify_suffix) {
            Main.sucker.editing_settings.existing_file_strategy = Constants.EXISTING_FILE_MODIFY_SUFFIX;
        }

        Main.sucker.editing_settings.alphanumeric_filenames = checkbox_alphanumeric_filenames.getState();
        Main.sucker.editing_settings.beep_when_finished = checkbox_beep_when_finished.getState();
        Main.sucker.editing_settings.remember_window_positions = checkbox_remember_window_positions.getState();
        // Always returns true; nothing on this page can fail validation.
        return true;
    }    
    
    public void updateFromEditingSettings() {
        Checkbox cb;
        // An unrecognized strategy maps to null, and setSelectedCheckbox(null) deselects all five
        // radios, matching how setUpFrameContents treats such a value.
        switch (Main.sucker.editing_settings.existing_file_strategy) {
            case Constants.EXISTING_FILE_OVERWRITE:
                cb = radio_existing_file_overwrite;
                break;
            case Constants.EXISTING_FILE_REUSE:
                cb = radio_existing_file_reuse;
                break;
            case Constants.EXISTING_FILE_IGNORE:
                cb = radio_existing_file_ignore;
                break;
            case Constants.EXISTING_FILE_MODIFY_PREFIX:
                cb = radio_existing_file_modify_prefix;
                break;
            case Constants.EXISTING_FILE_MODIFY_SUFFIX:
                cb = radio_existing_file_modify_suffix;
                break;
            default:
                cb = null;
        }
        radiogroup_existing_file_options.setSelectedCheckbox(cb);

        // These checkboxes are independent of the strategy and of each other, so the order in
        // which they are restored does not matter.
        checkbox_alphanumeric_filenames.setState(Main.sucker.editing_settings.alphanumeric_filenames);
        checkbox_beep_when_finished.setState(Main.sucker.editing_settings.beep_when_finished);
        checkbox_remember_window_positions.setState(Main.sucker.editing_settings.remember_window_positions);
    }
    
    
    
}
