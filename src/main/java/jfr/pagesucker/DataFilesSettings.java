package jfr.pagesucker;

import unnamed.Main;

/**
 * Owns the Data Files settings window. It answers questions about the data file options from the
 * open frame's unsaved controls when a frame exists, and otherwise from editing_settings.
 */
public class DataFilesSettings extends SuckerFrameOwner {

	protected void createFrame() {

		frame = new DataFilesSettingsFrame(this);
	}


	public boolean getStateSaveEmbeddedImages() {

		// The cast holds because createFrame here only ever builds a DataFilesSettingsFrame.
		if (frame != null) {
			return ((DataFilesSettingsFrame) frame).checkbox_save_embedded_images.getState();
		}
		else {
			return Main.sucker.editing_settings.save_embedded_images;
		}
	}


	public boolean getStateSaveNonHTMLObjects() {

		if (frame != null) {
			return ((DataFilesSettingsFrame) frame).checkbox_save_non_html_objects.getState();
		}
		else {
			return Main.sucker.editing_settings.save_non_html_objects;
		}
	}


	public void enableSaveUntypedNonHTMLObjects() {

		// With no frame open nothing is stored, so a frame opened later shows its own default.
		if (frame != null) {
			((DataFilesSettingsFrame) frame).checkbox_save_untyped_non_html.setEnabled(true);
		}
	}


	public void disableSaveUntypedNonHTMLObjects() {

		if (frame != null) {
			((DataFilesSettingsFrame) frame).checkbox_save_untyped_non_html.setEnabled(false);
		}
	}
}
