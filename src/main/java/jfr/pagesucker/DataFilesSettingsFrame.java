/*
 * Settings window that controls which embedded images and linked data files the downloader saves.
 * Checkboxes start from Main.sucker.editing_settings, saveContentsValues writes them back, and
 * updateFromEditingSettings reloads them. The two master checkboxes, embedded images and linked
 * data files, each enable their own sub-options, and the type filter is enabled while either
 * master is on. setContentsEnabledState applies these rules from the settings, while
 * itemStateChanged applies them live from the checkbox states. The untyped-files option also needs
 * settings_html.isUntypedObjectNonHTML() to report true.
 */
package jfr.pagesucker;

import java.awt.Checkbox;
import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.TextField;
import java.awt.event.ItemEvent;

import unnamed.Main;

//----------------------------------------------------------------------------------------------------------------------
public class DataFilesSettingsFrame extends SuckerFrame {

    //------------------------------------------------------------------------------------------------------------------
    public DataFilesSettingsFrame (SuckerFrameOwner in_owner) {
        // The owner and the window title pass through to SuckerFrame.
        super(in_owner, "Settings: Data Files");
    }

    //------------------------------------------------------------------------------------------------------------------
// Components

    public Checkbox checkbox_save_embedded_images,
                    checkbox_save_images_not_in_hierarchy,
                    checkbox_consider_images_on_same_level_as_page,
                    checkbox_save_remote_images,
                    checkbox_save_non_html_objects,
                    checkbox_save_non_html_objects_not_in_hierarchy,
                    checkbox_save_remote_non_html_objects,
                    checkbox_save_types,
                    checkbox_save_untyped_non_html;

    /**
     * Holds the raw type-list text, which is stored as save_types_string.
     */
    public TextField textfield_save_types;

    //------------------------------------------------------------------------------------------------------------------
// Life Cycle

    protected void setUpFrameContents () {

        int row = 0;

        checkbox_save_embedded_images = new Checkbox("Save Embedded Images", null, Main.sucker.editing_settings.save_embedded_images);
        // Only the two master checkboxes get an item listener, so only they trigger the enabling
        // logic in itemStateChanged.
        checkbox_save_embedded_images.addItemListener(this);
        addToGridBag(checkbox_save_embedded_images, row, 0, GridBagConstraints.WEST);
        row++;
        checkbox_save_images_not_in_hierarchy = new Checkbox("Save Embedded Images outside of Hierarchy", null, Main.sucker.editing_settings.save_images_not_in_hierarchy);
        addToGridBag(checkbox_save_images_not_in_hierarchy, row, 0, GridBagConstraints.WEST);
        row++;
        checkbox_save_remote_images = new Checkbox("Save Embedded Images on Remote Server", null, Main.sucker.editing_settings.save_remote_images);
        addToGridBag(checkbox_save_remote_images, row, 0, GridBagConstraints.WEST);
        row++;
        checkbox_consider_images_on_same_level_as_page = new Checkbox("Consider Embedded Images To Be On Same Recursion Level As Their Host Page", null, Main.sucker.editing_settings.consider_images_on_same_level_as_page);
        addToGridBag(checkbox_consider_images_on_same_level_as_page, row, 0, GridBagConstraints.WEST);
        row++;

        row = addVerticalSpace(row);

        checkbox_save_non_html_objects = new Checkbox("Save Linked Data Files", null, Main.sucker.editing_settings.save_non_html_objects);
        checkbox_save_non_html_objects.addItemListener(this);
        addToGridBag(checkbox_save_non_html_objects, row, 0, GridBagConstraints.WEST);
        row++;
        checkbox_save_non_html_objects_not_in_hierarchy = new Checkbox("Save Linked Data Files Outside Of Hierarchy", null, Main.sucker.editing_settings.save_non_html_objects_not_in_hierarchy);
        addToGridBag(checkbox_save_non_html_objects_not_in_hierarchy, row, 0, GridBagConstraints.WEST);
        row++;
        checkbox_save_remote_non_html_objects = new Checkbox("Save Linked Data Files On Remote Server", null, Main.sucker.editing_settings.save_remote_non_html_objects);
        addToGridBag(checkbox_save_remote_non_html_objects, row, 0, GridBagConstraints.WEST);
        row++;

        row = addVerticalSpace(row);

        // The filter checkbox starts checked exactly when the save_types array is non-null, so a
        // null array stands for the unchecked state.
        checkbox_save_types = new Checkbox("Save Data Files Only If Type Is", null, Main.sucker.editing_settings.save_types != null);
        addToGridBag(checkbox_save_types, row, 1, GridBagConstraints.WEST);
        // The field shows save_types_string even when the filter is off, so the typed list
        // survives toggling the checkbox.
        textfield_save_types = new TextField(Main.sucker.editing_settings.save_types_string, Constants.SAVE_TYPES_TEXTFIELD_SIZE);
        textfield_save_types.setEditable(true);
        textfield_save_types.setBackground(Color.white);
        addToGridBag(textfield_save_types, row, 0, GridBagConstraints.WEST);
        row++;
        checkbox_save_untyped_non_html = new Checkbox("Save Untyped Data Files", null, Main.sucker.editing_settings.save_untyped_non_html);
        addToGridBag(checkbox_save_untyped_non_html, row, 1, GridBagConstraints.WEST);
        row++;

        // Runs after every component exists, because it touches all the dependent controls.
        setContentsEnabledState();
    }

    /**
     * Reads editing_settings rather than the checkboxes, so enabling matches the stored values.
     * Example: images on and data files off enables the image sub-options and the type filter, and
     * disables the data-file sub-options.
     */
    private void setContentsEnabledState () {

        boolean b;

        b = Main.sucker.editing_settings.save_embedded_images;
        checkbox_save_images_not_in_hierarchy.setEnabled(b);
        checkbox_save_remote_images.setEnabled(b);
        checkbox_consider_images_on_same_level_as_page.setEnabled(b);
        b = Main.sucker.editing_settings.save_non_html_objects;
        checkbox_save_non_html_objects_not_in_hierarchy.setEnabled(b);
        checkbox_save_remote_non_html_objects.setEnabled(b);
        checkbox_save_untyped_non_html.setEnabled(Main.sucker.settings_html.isUntypedObjectNonHTML());

        // The type filter serves both kinds of file, so it stays enabled while either master is
        // on.
        b = Main.sucker.editing_settings.save_embedded_images || Main.sucker.editing_settings.save_non_html_objects;
        checkbox_save_types.setEnabled(b);
        textfield_save_types.setEnabled(b);
        // The untyped option needs a master on and settings_html to report untyped objects as
        // non-HTML.
        checkbox_save_untyped_non_html.setEnabled(b && Main.sucker.settings_html.isUntypedObjectNonHTML());
    }

    //------------------------------------------------------------------------------------------------------------------
// Misc. Methods

    public boolean saveContentsValues () {

        // Every checkbox is copied, disabled ones included, so a sub-option keeps its value while
        // its master is off.
        Main.sucker.editing_settings.save_embedded_images = checkbox_save_embedded_images.getState();
        Main.sucker.editing_settings.save_images_not_in_hierarchy = checkbox_save_images_not_in_hierarchy.getState();
        Main.sucker.editing_settings.save_remote_images = checkbox_save_remote_images.getState();
        Main.sucker.editing_settings.consider_images_on_same_level_as_page = checkbox_consider_images_on_same_level_as_page.getState();
        Main.sucker.editing_settings.save_non_html_objects = checkbox_save_non_html_objects.getState();
        Main.sucker.editing_settings.save_non_html_objects_not_in_hierarchy = checkbox_save_non_html_objects_not_in_hierarchy.getState();
        Main.sucker.editing_settings.save_remote_non_html_objects = checkbox_save_remote_non_html_objects.getState();
        // The text is always kept, even when the filter is unchecked.
        Main.sucker.editing_settings.save_types_string = textfield_save_types.getText();
        // A checked filter builds the save_types array from the stored text; an unchecked one
        // stores null, the same state that setUpFrameContents shows as unchecked.
        if (checkbox_save_types.getState()) {
            Main.sucker.editing_settings.buildSaveTypesArrayFromSaveTypesString();
        } else {
            Main.sucker.editing_settings.save_types = null;
        }
        Main.sucker.editing_settings.save_untyped_non_html = checkbox_save_untyped_non_html.getState();

        // Always returns true; no input here is rejected.
        return true;
    }

    public void updateFromEditingSettings () {

        checkbox_save_embedded_images.setState(Main.sucker.editing_settings.save_embedded_images);
        checkbox_save_images_not_in_hierarchy.setState(Main.sucker.editing_settings.save_images_not_in_hierarchy);
        checkbox_save_remote_images.setState(Main.sucker.editing_settings.save_remote_images);
        checkbox_consider_images_on_same_level_as_page.setState(Main.sucker.editing_settings.consider_images_on_same_level_as_page);
        checkbox_save_non_html_objects.setState(Main.sucker.editing_settings.save_non_html_objects);
        checkbox_save_non_html_objects_not_in_hierarchy.setState(Main.sucker.editing_settings.save_non_html_objects_not_in_hierarchy);
        checkbox_save_remote_non_html_objects.setState(Main.sucker.editing_settings.save_remote_non_html_objects);
        textfield_save_types.setText(Main.sucker.editing_settings.save_types_string);
        // The filter checkbox state is derived from whether the array exists, as in
        // setUpFrameContents.
        checkbox_save_types.setState(Main.sucker.editing_settings.save_types != null);
        checkbox_save_untyped_non_html.setState(Main.sucker.editing_settings.save_untyped_non_html);

        // Reapplies the enabling rules so they follow the reloaded values.
        setContentsEnabledState();
    }

    //------------------------------------------------------------------------------------------------------------------
// Event Processing

    public void itemStateChanged (ItemEvent evt) {

        Object source = evt.getSource();
        // Master states come from the checkboxes rather than the settings, because changes are not
        // saved until saveContentsValues runs.
        boolean state_images = checkbox_save_embedded_images.getState(),
                state_non_html = checkbox_save_non_html_objects.getState(),
                state_untyped_non_html = Main.sucker.settings_html.isUntypedObjectNonHTML();

        // Turning images on enables the image sub-options and the shared filter, and the untyped
        // option only if the settings_html flag allows it. Turning images off disables the image
        // sub-options but leaves the shared controls enabled while data files are still on.
        if (source == checkbox_save_embedded_images) {
            if (state_images) {
                checkbox_save_images_not_in_hierarchy.setEnabled(true);
                checkbox_save_remote_images.setEnabled(true);
                checkbox_consider_images_on_same_level_as_page.setEnabled(true);
                checkbox_save_types.setEnabled(true);
                textfield_save_types.setEnabled(true);
                if (state_untyped_non_html) {
                    checkbox_save_untyped_non_html.setEnabled(true);
                }
            } else {
                checkbox_save_images_not_in_hierarchy.setEnabled(false);
                checkbox_save_remote_images.setEnabled(false);
                checkbox_consider_images_on_same_level_as_page.setEnabled(false);
                if (state_non_html) {
                    // The data-files master still needs the shared filter and untyped controls, so
                    // they stay enabled.
                    return;
                }
                checkbox_save_types.setEnabled(false);
                textfield_save_types.setEnabled(false);
                checkbox_save_untyped_non_html.setEnabled(false);
            }
            return;
        }
        // Mirrors the image branch for the data-files master. Turning it off disables its own
        // sub-options, and the shared controls stay enabled while images are still on.
        if (source == checkbox_save_non_html_objects) {
            if (state_non_html) {
                checkbox_save_non_html_objects_not_in_hierarchy.setEnabled(true);
                checkbox_save_remote_non_html_objects.setEnabled(true);
                checkbox_save_types.setEnabled(true);
                textfield_save_types.setEnabled(true);
                if (state_untyped_non_html) {
                    checkbox_save_untyped_non_html.setEnabled(true);
                }
            } else {
                checkbox_save_non_html_objects_not_in_hierarchy.setEnabled(false);
                checkbox_save_remote_non_html_objects.setEnabled(false);
                if (state_images) {
                    return;
                }
                checkbox_save_types.setEnabled(false);
                textfield_save_types.setEnabled(false);
                checkbox_save_untyped_non_html.setEnabled(false);
            }
            return;
        }

        // Events from other sources are passed to SuckerFrame.
        super.itemStateChanged(evt);
    }
}
//----------------------------------------------------------------------------------------------------------------------
