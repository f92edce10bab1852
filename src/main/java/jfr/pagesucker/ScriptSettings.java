package jfr.pagesucker;

/**
 * Owns the JavaScript settings window and creates it on demand.
 */
public class ScriptSettings extends SuckerFrameOwner {

	protected void createFrame() {

		// Stores the new window in the inherited frame field.
		frame = new ScriptSettingsFrame(this);
	}
}
