package jfr.pagesucker;

/**
 * Owns the RealAudio Files settings window and creates it on demand.
 */
public class RAMFilesSettings extends SuckerFrameOwner {

	protected void createFrame() {

		// Stores the new window in the inherited frame field.
		frame = new RAMFilesSettingsFrame(this);
	}
}
