/*
 * Answers HTML-type questions for other settings code, such as the expert frame's check on default
 * page names. When its HTML Files frame exists, it reads that frame's live, possibly unsaved
 * widgets; otherwise it uses the saved values in editing_settings. createFrame supplies that
 * frame.
 */
package jfr.pagesucker;

import unnamed.Main;

public class HTMLFilesSettings extends SuckerFrameOwner {

	protected void createFrame() {

		frame = new HTMLFilesSettingsFrame(this);
	}


	/**
	 * Matches by case-sensitive suffix against each HTML type. Null types give false, and the
	 * first match returns true.
	 */
	public boolean isOfHTMLType(String filename) {

		String[] html_types;
		if (frame != null) {
			String html_types_string = ((HTMLFilesSettingsFrame) frame).textfield_html_types.getText();
			html_types = Settings.getHTMLTypesArrayFromString(html_types_string);
		}
		else {
			html_types = Main.sucker.editing_settings.html_types;
		}

		if (html_types != null) {

			for (int i = 0; i < html_types.length; i++) {
				if (filename.endsWith(html_types[i])) {
					return true;
				}
			}
			return false;
		}
		else {
			return false;
		}
	}


	/**
	 * When the frame exists, the radio button's state decides the answer; otherwise the answer is
	 * true only if the mode equals UNTYPED_OBJECT_HTML.
	 */
	public boolean isUntypedObjectHTML() {

		if (frame != null) {
			return ((HTMLFilesSettingsFrame) frame).radio_untyped_object_html.getState();
		}
		else {
			if (Main.sucker.editing_settings.untyped_object_mode != Constants.UNTYPED_OBJECT_HTML) {
				return false;
			}
			else {
				return true;
			}
		}
	}


	public boolean isUntypedObjectNonHTML() {

		if (frame != null) {
			return ((HTMLFilesSettingsFrame) frame).radio_untyped_object_non_html.getState();
		}
		else {
			if (Main.sucker.editing_settings.untyped_object_mode != Constants.UNTYPED_OBJECT_NON_HTML) {
				return false;
			}
			else {
				return true;
			}
		}
	}
}
