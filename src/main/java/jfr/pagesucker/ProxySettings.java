package jfr.pagesucker;

/**
 * Owns the Proxies & Firewalls settings window and creates it on demand.
 */
public class ProxySettings extends SuckerFrameOwner {

	protected void createFrame() {

		// Stores the new window in the inherited frame field.
		frame = new ProxySettingsFrame(this);
	}
}
