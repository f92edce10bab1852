/*
 * Drives the real PageSucker window through TestApp and Dialogs against a local HTTP server. One
 * test runs a full download and checks the saved files, rewritten links, log and counters, then
 * starts two downloads that fail at once. The other keeps a download busy with a slowly streamed
 * page, tries to quit twice without quitting, and then stops it. Dialogs removes each rule once it
 * uses it, so every rule is registered before the action that raises its dialog.
 */
package jfr.pagesucker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpExchange;

import java.awt.event.WindowEvent;
import java.io.File;
import java.io.OutputStream;

import org.junit.Test;

import unnamed.Main;

public class DownloadTest {

	@Test
	public void aSiteIsSavedWithLocalLinksAndItsErrorsAreLogged() throws Exception {
		TestApp.reset();
		// The links cover a plain page, a subfolder page, an image, an MP3, a page the server
		// lacks, and an off-site URL that must stay absolute.
		TestApp.Site site = new TestApp.Site(
			"/", "<html><a href=\"page2.html\">2</a> <a href='sub/page3.html'>3</a> <img src=pic.gif>"
				+ " <a href=\"song.mp3\">s</a> <a href=\"missing.html\">m</a> <a href=\"http://remote.example/r.html\">r</a></html>",
			"/page2.html", "<a href=\"sub/\">sub</a>",
			"/sub/page3.html", "<a href=\"../page2.html\">back</a>",
			"/sub/index.html", "<a href=\"page3.html\">3</a>",
			"/pic.gif", "GIF89a",
			"/song.mp3", "ID3");
		File folder = TestApp.folder();
		Dialogs.on("Your download is finished!", "OK");

		TestApp.download(site.url(), folder);

		// Files are saved under a folder named after the site's host.
		File root = new File(folder, site.host());
		String index = TestApp.read(new File(root, "index.html"));
		// Relative links are kept as written. The unquoted src=pic.gif comes out double-quoted,
		// and the off-site link keeps its absolute URL.
		assertTrue(index, index.contains("href=\"page2.html\"") && index.contains("href='sub/page3.html'")
			&& index.contains("src=\"pic.gif\"") && index.contains("href=\"song.mp3\"")
			&& index.contains("href=\"http://remote.example/r.html\""));
		// The link "sub/" is rewritten to the default page sub/index.html that was actually saved,
		// and the rewritten tag is written in upper case.
		assertEquals("<A href=\"sub/index.html\">sub</A>", TestApp.read(new File(root, "page2.html")));
		assertEquals("<A href=\"../page2.html\">back</A>", TestApp.read(new File(root, "sub/page3.html")));
		assertEquals("<A href=\"page3.html\">3</A>", TestApp.read(new File(root, "sub/index.html")));
		assertEquals("GIF89a", TestApp.read(new File(root, "pic.gif")));
		assertEquals("ID3", TestApp.read(new File(root, "song.mp3")));
		// each page is saved once, however often it is linked
		assertEquals(1, site.requests.stream().filter(p -> p.equals("/page2.html")).count());
		// A second save of page2 would have used the "0~" renamed form checked in FileRulesTest.
		assertFalse(new File(root, "0~page2.html").exists());
		// The top-level index.html in the download folder points into the host folder.
		assertTrue(TestApp.read(new File(folder, "index.html")).contains("URL='" + site.host() + "/index.html'"));
		String log = TestApp.read(new File("PageSuckerLog.txt"));
		assertTrue(log, log.contains("Page not found: \"" + site.url() + "missing.html\""));
		ControlFrame frame = Main.sucker.frame_control;
		// Six files are saved: index, page2, sub/page3, sub/index, pic.gif and song.mp3. The
		// single error is missing.html.
		assertEquals("6", frame.textfield_total_saved_files.getText());
		assertEquals("1", frame.textfield_total_errors.getText());
		assertEquals("0", frame.textfield_active_threads.getText());
		assertTrue(Dialogs.shown("The number of threads is limited to 3 in the demo version"));
		assertTrue(Dialogs.shown("Your download is finished!"));

		// an unknown host and a malformed base URL are logged and counted too
		TestApp.download("http://nohost.invalid/", TestApp.folder());
		// The error count reads 1 again after each failing download, so the counters start over
		// with every download.
		assertTrue(TestApp.read(new File("PageSuckerLog.txt")).contains("Unknown Host: \"http://nohost.invalid/\""));
		assertEquals("1", frame.textfield_total_errors.getText());
		TestApp.download("nothing here", TestApp.folder());
		assertTrue(TestApp.read(new File("PageSuckerLog.txt")).contains("Base Page - Malformed URL: \"nothing here\""));
		assertEquals("*** ERROR: Base Page - Malformed URL ***", frame.textfield_status.getText());
		assertEquals("1", frame.textfield_total_errors.getText());
		site.stop();
	}

	@Test
	public void stopEndsASlowDownloadAndQuitAsksFirst() throws Exception {
		TestApp.reset();
		TestApp.Site site = new TestApp.Site();
		// The page streams 600 chunks 50 ms apart, about 30 s, so the download is still running
		// when Quit and Stop are used. Write failures after the client disconnects are swallowed.
		site.pages.put("/", (com.sun.net.httpserver.HttpHandler) (HttpExchange exchange) -> {
			exchange.sendResponseHeaders(200, 0);
			try (OutputStream out = exchange.getResponseBody()) {
				for (int i = 0; i < 600; i++) {
					out.write("<b>slow</b>\n".getBytes());
					out.flush();
					Thread.sleep(50);
				}
			} catch (Exception e) {
			}
		});
		ControlFrame frame = Main.sucker.frame_control;
		frame.textfield_base_url.setText(site.url());
		Dialogs.folder = TestApp.folder();
		TestApp.click(frame.button_start_download);
		while (!frame.button_stop_download.isEnabled() || !"1".equals(frame.textfield_active_threads.getText())) Thread.sleep(20);

		Dialogs.on("A download is in progress! Are you sure that you want to quit?", "Cancel");
		TestApp.menu(frame.menu_file, "Quit");
		assertTrue(Dialogs.shown("A download is in progress!"));
		// closing the question without an answer keeps the download too
		Dialogs.on("A download is in progress!", d -> {
			d.dispatchEvent(new WindowEvent(d, WindowEvent.WINDOW_CLOSING));
			return "";
		});
		TestApp.menu(frame.menu_file, "Quit");
		// Stop is still enabled, so neither Cancel nor closing the window quit or ended the
		// download.
		assertTrue(frame.button_stop_download.isEnabled());

		long start = System.currentTimeMillis();
		TestApp.click(frame.button_stop_download);
		TestApp.waitForDownload();
		// Stopping must end the download well before the roughly 30 s the page would take to
		// finish.
		assertTrue(System.currentTimeMillis() - start < 10000);
		assertEquals("0", frame.textfield_active_threads.getText());
		assertTrue(frame.button_start_download.isEnabled());
		assertFalse(frame.button_stop_download.isEnabled());
		// No ParseThread may outlive the stopped download.
		for (Thread t : Thread.getAllStackTraces().keySet()) assertFalse(t instanceof ParseThread);
		site.stop();
	}
}
