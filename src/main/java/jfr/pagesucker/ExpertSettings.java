package jfr.pagesucker;

/**
 * Owns the Expert settings window and creates it on demand.
 */
public class ExpertSettings extends SuckerFrameOwner {

	protected void createFrame() {

		// Stores the new window in the inherited frame field.
		frame = new ExpertSettingsFrame(this);
	}
}
