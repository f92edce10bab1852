/*
 * Drives the running app through its settings menus to show that playlist and script options are
 * refused in the demo. It then sets those options directly on the working settings and downloads
 * from a local test site. Each scenario reuses one site but a fresh download folder, and only
 * files under the site's host folder are checked. Both playlist tests cover two cases. In the
 * first, the list is kept and its entries are rewritten. In the second, the list action is left
 * unset, the page link points at the list's first media entry, and the list is not saved.
 */
package jfr.pagesucker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

import unnamed.Main;

/** RealAudio and MPEG Layer 3 lists and JavaScript are registered only: they are tested behind the check. */
public class ListAndScriptTest {

	/** Sets registered-only options on the working settings once the demo check has stripped them. */
	private static void behindTheCheck(Runnable change) {
		// Registers the change as the answer to the thread-limit dialog, so it runs when that
		// dialog appears during the next download, after the demo check. The dialog is then
		// dismissed with OK. The working settings are changed again before every download, so each
		// one needs its own call.
		Dialogs.on("The number of threads is limited to 3", d -> {
			change.run();
			return "OK";
		});
	}

	@Test
	public void ramListsAreSavedWithLocalUrlsOrShortCircuited() throws Exception {
		TestApp.reset();
		TestApp.menu(Main.sucker.frame_control.menu_settings, "RealAudio Files");
		RAMFilesSettingsFrame frame = (RAMFilesSettingsFrame) Main.sucker.settings_ram_files.frame;
		// toggle acts like a user click, so the demo refusal runs and leaves the checkbox off.
		TestApp.toggle(frame.checkbox_parse_ram_files, true);
		assertTrue(Dialogs.shown("registered copies of PageSucker only"));
		assertFalse(frame.checkbox_parse_ram_files.getState());

		// Site takes path and content pairs. More pages can be put into its map, and changed
		// between downloads, as the third download here does.
		TestApp.Site site = new TestApp.Site("/clip.rm", "RM1", "/media/other.rm", "RM2");
		site.pages.put("/", "<a href=\"media/list.ram\">listen</a>");
		// The list mixes a relative entry, a comment line and an absolute URL on the same site.
		site.pages.put("/media/list.ram", "../clip.rm\n; a comment\n" + site.url() + "media/other.rm\n");
		behindTheCheck(() -> {
			Main.sucker.working_settings.parse_ram_files = true;
			Main.sucker.working_settings.ram_file_action = 22;
			Main.sucker.working_settings.use_absolute_paths_in_ram_files = false;
		});
		File folder = TestApp.folder();
		TestApp.download(site.url(), folder);
		File root = new File(folder, site.host());
		// The comment and the relative entry are kept as written, and the absolute URL becomes a
		// path relative to the list's own folder.
		assertEquals("../clip.rm\n; a comment\nother.rm\n", TestApp.read(new File(root, "media/list.ram")));
		assertEquals("RM1", TestApp.read(new File(root, "clip.rm")));
		assertEquals("RM2", TestApp.read(new File(root, "media/other.rm")));

		behindTheCheck(() -> {
			Main.sucker.working_settings.parse_ram_files = true;
			Main.sucker.working_settings.ram_file_action = 22;
		});
		folder = TestApp.folder();
		TestApp.download(site.url(), folder);
		root = new File(folder, site.host());
		// Without the relative-path setting, entries are written as file: URLs built from the
		// absolute local folder.
		String absolute = "file://" + root.getAbsolutePath();
		assertEquals(absolute + "/clip.rm\n; a comment\n" + absolute + "/media/other.rm\n", TestApp.read(new File(root, "media/list.ram")));

		// The first real entry is now other.rm, which decides where the page link points once the
		// list is skipped.
		site.pages.put("/media/list.ram", "; first comes a comment\n" + site.url() + "media/other.rm\n../clip.rm\n");
		behindTheCheck(() -> Main.sucker.working_settings.parse_ram_files = true);
		folder = TestApp.folder();
		TestApp.download(site.url(), folder);
		root = new File(folder, site.host());
		// With only parsing on, the page link goes straight to the first media file. The list and
		// its second entry are not saved.
		assertEquals("<A href=\"media/other.rm\">listen</A>", TestApp.read(new File(root, "index.html")));
		assertFalse(new File(root, "media/list.ram").exists());
		assertFalse(new File(root, "clip.rm").exists());
		site.stop();
	}

	@Test
	public void m3uListsAreSavedWithLocalUrlsOrShortCircuited() throws Exception {
		TestApp.reset();
		TestApp.menu(Main.sucker.frame_control.menu_settings, "MPEG Layer 3 Files");
		M3UFilesSettingsFrame frame = (M3UFilesSettingsFrame) Main.sucker.settings_m3u_files.frame;
		TestApp.toggle(frame.checkbox_parse_m3u_files, true);
		assertTrue(Dialogs.shown("registered copies of PageSucker only"));
		assertFalse(frame.checkbox_parse_m3u_files.getState());

		TestApp.Site site = new TestApp.Site("/a.mp3", "A", "/b.mp3", "B", "/", "<a href=\"list.m3u\">play</a>");
		// The CRLF line ends must survive the rewrite, as the saved list is compared with them.
		site.pages.put("/list.m3u", "a.mp3\r\n" + site.url() + "b.mp3\r\n");
		behindTheCheck(() -> {
			Main.sucker.working_settings.parse_m3u_files = true;
			Main.sucker.working_settings.m3u_file_action = 32;
			Main.sucker.working_settings.use_absolute_paths_in_m3u_files = false;
		});
		File folder = TestApp.folder();
		TestApp.download(site.url(), folder);
		File root = new File(folder, site.host());
		// The absolute URL is turned into a bare file name next to the list.
		assertEquals("a.mp3\r\nb.mp3\r\n", TestApp.read(new File(root, "list.m3u")));
		assertEquals("B", TestApp.read(new File(root, "b.mp3")));

		behindTheCheck(() -> Main.sucker.working_settings.parse_m3u_files = true);
		folder = TestApp.folder();
		TestApp.download(site.url(), folder);
		root = new File(folder, site.host());
		// The link points at a.mp3, the first entry, while list.m3u and b.mp3 are not downloaded.
		assertEquals("<A href=\"a.mp3\">play</A>", TestApp.read(new File(root, "index.html")));
		assertFalse(new File(root, "list.m3u").exists());
		assertFalse(new File(root, "b.mp3").exists());
		site.stop();
	}

	@Test
	public void urlsInScriptsOptionsAndEventAttributesAreFollowed() throws Exception {
		TestApp.reset();
		TestApp.menu(Main.sucker.frame_control.menu_settings, "JavaScript");
		ScriptSettingsFrame frame = (ScriptSettingsFrame) Main.sucker.settings_script.frame;
		TestApp.toggle(frame.checkbox_guess_urls_in_javascript, true);
		assertTrue(Dialogs.shown("registered copies of PageSucker only"));
		assertFalse(frame.checkbox_guess_urls_in_javascript.getState());

		// One page holds a URL in a script variable, one in an option value and one in an onClick
		// handler. Each points at a page that only that option can find.
		TestApp.Site site = new TestApp.Site(
			"/", "<script language=\"JavaScript\">\nvar page = \"js.html\"; // a comment\n</script>\n"
				+ "<select><option value=\"opt.html\">o</select>\n<a href=\"#top\" onClick=\"open('click.html')\">c</a>",
			"/js.html", "js", "/opt.html", "opt", "/click.html", "click");
		behindTheCheck(() -> {
			Main.sucker.working_settings.guess_urls_in_javascript = true;
			Main.sucker.working_settings.guess_urls_in_select = true;
			Main.sucker.working_settings.recognize_javascript_in_tags = true;
		});
		File folder = TestApp.folder();
		TestApp.download(site.url(), folder);
		File root = new File(folder, site.host());
		// Each file exists only if its own guessing option found the URL.
		assertEquals("js", TestApp.read(new File(root, "js.html")));
		assertEquals("opt", TestApp.read(new File(root, "opt.html")));
		assertEquals("click", TestApp.read(new File(root, "click.html")));
		site.stop();
	}
}
