package jfr.pagesucker;

import unnamed.Main;

/**
 * Owns the Options settings window. It creates the window on demand and answers questions about
 * the options whether or not the window is open.
 */
public class OptionsSettings extends SuckerFrameOwner {

    protected void createFrame() {
        frame = new OptionsSettingsFrame(this);
    }
    
    /** Returns whether window positions should be remembered.
      * Checks the state of the checkbox if the window is currently open;
      * otherwise uses the editing settings. */
    public boolean isRememberWindowPositions() {
        // An open window may hold an unsaved choice, so the live checkbox wins over the stored
        // setting.
        if (frame != null) {
            return ((OptionsSettingsFrame)frame).checkbox_remember_window_positions.getState();
        } else {
            return Main.sucker.editing_settings.remember_window_positions;
        }
    }
}
