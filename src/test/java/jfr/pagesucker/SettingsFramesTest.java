/*
 * Checks how settings frames react to their controls and how their values change a real download
 * from a local site. TestApp.toggle is used where the frame must react, as when other controls are
 * enabled or the demo refuses an option. Plain setState fires no item event in AWT, so it is used
 * for values read only when a download starts.
 */
package jfr.pagesucker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

import unnamed.Main;

public class SettingsFramesTest {

	@Test
	public void htmlAndDataFilesFramesChangeWhatADownloadKeeps() throws Exception {
		TestApp.reset();
		TestApp.menu(Main.sucker.frame_control.menu_settings, "HTML Files");
		TestApp.menu(Main.sucker.frame_control.menu_settings, "Data Files");
		HTMLFilesSettingsFrame html = (HTMLFilesSettingsFrame) Main.sucker.settings_html.frame;
		DataFilesSettingsFrame data = (DataFilesSettingsFrame) Main.sucker.settings_data.frame;

		// registered-only options are refused in the demo
		TestApp.toggle(html.checkbox_parse_remote_html_pages, true);
		assertTrue(Dialogs.shown("this option can be enabled in registered copies of PageSucker only"));
		assertFalse(html.checkbox_parse_remote_html_pages.getState());

		// untyped objects as non HTML files enable "Save Untyped Data Files", directories disable it
		assertFalse(data.checkbox_save_untyped_non_html.isEnabled());
		// Only the non-HTML choice for untyped objects makes untyped data files savable.
		TestApp.toggle(html.radio_untyped_object_non_html, true);
		assertTrue(data.checkbox_save_untyped_non_html.isEnabled());
		TestApp.toggle(html.radio_untyped_object_directory, true);
		assertFalse(data.checkbox_save_untyped_non_html.isEnabled());
		// Back to non-HTML, so the untyped "notes" page is saved as a data file below.
		TestApp.toggle(html.radio_untyped_object_non_html, true);

		// without images the image options go off, the type filter stays for data files
		TestApp.toggle(data.checkbox_save_embedded_images, false);
		assertFalse(data.checkbox_save_images_not_in_hierarchy.isEnabled());
		// Turning images off greys out only the image-specific option.
		assertTrue(data.checkbox_save_types.isEnabled() && data.checkbox_save_untyped_non_html.isEnabled());
		data.checkbox_save_types.setState(true);
		data.textfield_save_types.setText("zip, TXT");
		// Types are given without dots and in mixed case; the download shows they still match.
		html.textfield_html_types.setText("html, php");

		TestApp.Site site = new TestApp.Site(
			"/", "<a href=\"list.php\">l</a> <img src=\"pic.gif\"> <a href=\"a.zip\">z</a> <a href=\"b.mp3\">m</a> <a href=\"notes\">n</a>",
			"/list.php", "<a href=\"c.txt\">t</a>",
			"/pic.gif", "GIF", "/a.zip", "PK", "/b.mp3", "ID3", "/notes", "untyped", "/c.txt", "text");
		File folder = TestApp.folder();
		TestApp.download(site.url(), folder);

		File root = new File(folder, site.host());
		// list.php counts as HTML, so it is parsed and its link to c.txt is followed.
		assertTrue(new File(root, "list.php").exists());
		assertEquals("text", TestApp.read(new File(root, "c.txt")));
		assertEquals("PK", TestApp.read(new File(root, "a.zip")));
		// Untyped objects are treated as data files, so "notes" is kept.
		assertEquals("untyped", TestApp.read(new File(root, "notes")));
		// Images are off and .mp3 is not in the save types, so neither file is written.
		assertFalse(new File(root, "pic.gif").exists());
		assertFalse(new File(root, "b.mp3").exists());
		site.stop();
	}

	@Test
	public void optionsSetTheExistingFileStrategyAndFileNames() throws Exception {
		TestApp.reset();
		TestApp.menu(Main.sucker.frame_control.menu_settings, "Options");
		OptionsSettingsFrame options = (OptionsSettingsFrame) Main.sucker.settings_options.frame;
		TestApp.Site site = new TestApp.Site("/", "<a href=\"page2.html\">2</a> <img src=\"my%20pic.gif\">",
			"/page2.html", "server", "/my pic.gif", "GIF");

		// For each radio in order: what page2.html holds after the second download, and the name
		// the server copy gets when the local file is kept beside it. Overwrite replaces LOCAL;
		// reuse and ignore keep it and make no copy.
		String[] expected = { "server", "LOCAL", "LOCAL", "LOCAL", "LOCAL" };
		String[] renamed = { null, null, null, "0~page2.html", "page2~0.html" };
		java.awt.Checkbox[] radios = { options.radio_existing_file_overwrite, options.radio_existing_file_reuse,
			options.radio_existing_file_ignore, options.radio_existing_file_modify_prefix, options.radio_existing_file_modify_suffix };
		for (int i = 0; i < radios.length; i++) {
			File folder = TestApp.folder();
			TestApp.download(site.url(), folder);
			File page2 = new File(folder, site.host() + "/page2.html");
			Files.write(page2.toPath(), "LOCAL".getBytes());
			// Selecting one radio in its group deselects the rest, so only this strategy applies
			// to the second download.
			radios[i].setState(true);
			TestApp.download(site.url(), folder);

			assertEquals(radios[i].getLabel(), expected[i], TestApp.read(page2));
			File[] files = page2.getParentFile().listFiles((dir, name) -> name.contains("page2"));
			// One page2 file when nothing is renamed, two when the server copy is stored under a
			// new name.
			assertEquals(radios[i].getLabel(), renamed[i] == null ? 1 : 2, files.length);
			if (renamed[i] != null) assertEquals("server", TestApp.read(new File(page2.getParentFile(), renamed[i])));
			assertEquals(radios[i].getLabel(), "0", Main.sucker.frame_control.textfield_total_errors.getText());
			// Back to overwrite, so the next iteration's first download into its fresh folder is
			// unaffected.
			radios[0].setState(true);
		}

		// alphanumeric names replace other characters; the beep and dialog can be turned off
		File folder = TestApp.folder();
		Dialogs.clear();
		TestApp.download(site.url(), folder);
		// With alphanumeric names on by default, the space in "my pic.gif" is replaced, giving
		// myxpic.gif.
		assertTrue(new File(folder, site.host() + "/myxpic.gif").exists());
		assertTrue(Dialogs.shown("Your download is finished!"));
		options.checkbox_alphanumeric_filenames.setState(false);
		options.checkbox_beep_when_finished.setState(false);
		// Cleared so the check below sees only dialogs from this download.
		Dialogs.clear();
		TestApp.download(site.url(), folder);
		assertTrue(new File(folder, site.host() + "/my pic.gif").exists());
		assertFalse(Dialogs.shown("Your download is finished!"));
		site.stop();
	}

	@Test
	public void aHiddenFrameIsDisposedAndALabelRepaintedAsItIs() throws Exception {
		TestApp.reset();
		TestApp.menu(Main.sucker.frame_control.menu_settings, "Proxies & Firewalls");
		TestApp.move(Main.sucker.settings_proxy.frame, new java.awt.Point(50, 60));
		Main.sucker.settings_proxy.frame.setVisible(false);
		// Disposing a hidden frame still records where it was.
		Main.sucker.settings_proxy.disposeFrame();
		assertFalse(Main.sucker.settings_proxy.isFrameOpen());
		assertEquals(new java.awt.Point(50, 60), Main.sucker.settings_proxy.getSavedFrameLocation());

		java.awt.Label label = Main.sucker.frame_control.label_reg_name;
		String text = label.getText();
		// A null text leaves the label's text unchanged.
		jfr.awt.AWTUtil.updateLabelText(label, null);
		assertEquals(text, label.getText());
	}
}
