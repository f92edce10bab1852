package jfr.pagesucker;

/**
 * Owns the MPEG Layer 3 Files settings window and creates it on demand.
 */
public class M3UFilesSettings extends SuckerFrameOwner {

	protected void createFrame() {

		// Stores the new window in the inherited frame field.
		frame = new M3UFilesSettingsFrame(this);
	}
}
