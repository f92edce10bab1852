/*
 * Exercises settings that outlive one session: settings files saved and restored through the menu,
 * factory settings, default settings, and the preferences file read by a new start. File dialogs
 * are answered from Dialogs.folder and Dialogs.file_name, so each menu call uses the name set just
 * before it. The last test starts a second app with Main.main in the same JVM. In finally it
 * disposes the first app's frames and deletes the files it left in TestApp.home.
 */
package jfr.pagesucker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Point;
import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

import unnamed.Main;

public class SettingsFilesTest {

	@Test
	public void settingsAreSavedRestoredAndForeignFilesRefused() throws Exception {
		TestApp.reset();
		ControlFrame control = Main.sucker.frame_control;
		File folder = TestApp.folder();
		Dialogs.folder = folder;
		Dialogs.file_name = "saved.prf";
		control.textfield_base_url.setText("http://saved.example/");
		TestApp.menu(control.menu_settings, "Save Settings As...");
		// The version header comes first and the base URL is the first value after it.
		assertTrue(TestApp.read(new File(folder, "saved.prf")).startsWith("PageSucker Settings File Version 1\nBaseURL=http://saved.example/\n"));

		control.textfield_base_url.setText("http://other.example/");
		// file_name still names saved.prf, so the restore reads back the saved URL.
		TestApp.menu(control.menu_settings, "Restore Settings...");
		assertEquals("http://saved.example/", control.textfield_base_url.getText());

		// A file without the header line is refused by name.
		Files.write(new File(folder, "bad.prf").toPath(), "hello\n".getBytes());
		Dialogs.file_name = "bad.prf";
		TestApp.menu(control.menu_settings, "Restore Settings...");
		assertTrue(Dialogs.shown("Not a valid PageSucker settings file: \"bad.prf\""));

		// A higher version number is refused, not read.
		Files.write(new File(folder, "new.prf").toPath(), "PageSucker Settings File Version 2\nBaseURL=x\n".getBytes());
		Dialogs.file_name = "new.prf";
		TestApp.menu(control.menu_settings, "Restore Settings...");
		assertTrue(Dialogs.shown("PageSucker settings file too new; this version is not supported: \"new.prf\""));
		// Resets the name so a later dialog does not open new.prf.
		Dialogs.file_name = "ignored";
	}

	@Test
	public void factorySettingsRestoreTheDefaultsInTheOpenFrames() throws Exception {
		TestApp.reset();
		TestApp.menu(Main.sucker.frame_control.menu_settings, "HTML Files");
		HTMLFilesSettingsFrame html = (HTMLFilesSettingsFrame) Main.sucker.settings_html.frame;
		html.checkbox_save_html_pages.setState(false);
		html.textfield_html_types.setText("txt");
		Main.sucker.frame_control.textfield_base_url.setText("http://changed.example/");
		// The frame changes are gathered first, so the factory reset must also overwrite what the
		// open frame shows.
		assertTrue(Main.sucker.gatherEditingSettings());

		TestApp.menu(Main.sucker.frame_control.menu_settings, "Factory Settings");

		assertTrue(Dialogs.shown("Factory settings have been restored."));
		assertTrue(html.checkbox_save_html_pages.getState());
		// Default HTML types, as the frame shows them after the reset.
		assertEquals(".html, .htm, .shtml, .htmlx, .phtml", html.textfield_html_types.getText());
		assertEquals("http://www.site.example/", Main.sucker.frame_control.textfield_base_url.getText());
	}

	@Test
	public void defaultSettingsAndPreferencesAreLoadedByTheNextStart() throws Exception {
		TestApp.reset();
		PageSucker old = Main.sucker;
		TestApp.menu(old.frame_control.menu_settings, "Options");
		// the close box saves the frame's values and closes it
		OptionsSettingsFrame options = (OptionsSettingsFrame) old.settings_options.frame;
		options.checkbox_beep_when_finished.setState(false);
		// The close event, not setVisible, makes the frame store its values before closing.
		options.dispatchEvent(new WindowEvent(options, WindowEvent.WINDOW_CLOSING));
		assertFalse(old.settings_options.isFrameOpen());
		assertFalse(old.editing_settings.beep_when_finished);
		old.frame_control.textfield_base_url.setText("http://default.example/");
		TestApp.menu(old.frame_control.menu_settings, "Save Default Settings");
		assertTrue(Dialogs.shown("Your current settings have been saved as default settings."));
		assertTrue(new File(TestApp.home, "PageSuckerDefaultSettings.prf").exists());

		TestApp.menu(old.frame_control.menu_settings, "Expert");
		TestApp.move(old.settings_expert.frame, new Point(123, 45));
		// Writes the frame locations and open states that the next start reads back.
		Preferences.getInstance().saveToDisk();
		String prefs = TestApp.read(new File(TestApp.home, "PageSuckerPrefs.prf"));
		assertTrue(prefs, prefs.contains("ExpertFrameLocation=123,45\n") && prefs.contains("ExpertFrameOpen=true\n")
			&& prefs.contains("OptionsFrameOpen=false\n"));

		try {
			// The new start reads both the default settings and the preferences, and replaces
			// Main.sucker.
			Main.main(new String[0]);
			assertTrue(Dialogs.shown("Welcome to PageSucker!"));
			assertEquals("http://default.example/", Main.sucker.frame_control.textfield_base_url.getText());
			assertFalse(Main.sucker.editing_settings.beep_when_finished);
			assertTrue(Main.sucker.settings_expert.isFrameOpen());
			assertEquals(new Point(123, 45), Main.sucker.settings_expert.getFrameLocationOnScreen());
			assertFalse(Main.sucker.settings_options.isFrameOpen());
		} finally {
			// The new start does not close the first app's frames, so they are disposed here.
			old.settings_expert.disposeFrame();
			old.frame_control.dispose();
			new File(TestApp.home, "PageSuckerDefaultSettings.prf").delete();
			new File(TestApp.home, "PageSuckerPrefs.prf").delete();
		}
	}
}
