package jfr.pagesucker;

import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Frame;
import java.awt.Menu;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.Main;

/**
 * Test helper: starts the program once per test run in a temporary home folder, drives its
 * controls as a user would, and serves small sites on 127.0.0.1.
 */
public class TestApp {
	static File home;
	static List<String> startup_messages;

	/**
	 * Runs the program at most once per JVM; later calls return at once because the program has
	 * already set Main.sucker.
	 */
	static synchronized void start() throws Exception {
		if (Main.sucker != null) return;
		home = Files.createTempDirectory("home").toFile();
		// Set before Main.main, so every file the program puts under the home folder lands in the
		// temporary folder.
		System.setProperty("user.home", home.getPath());
		// Installed before startup, so dialogs shown while starting are caught too.
		Dialogs.install();
		Main.main(new String[0]);
		// A copy, so later dialogs never change what startup reported.
		startup_messages = new ArrayList<String>(Dialogs.messages);
	}

	/** Closes every settings frame and restores the factory settings. */
	static void reset() throws Exception {
		start();
		Dialogs.clear();
		PageSucker sucker = Main.sucker;
		SuckerFrameOwner[] owners = { sucker.settings_html, sucker.settings_data, sucker.settings_ram_files,
			sucker.settings_m3u_files, sucker.settings_script, sucker.settings_options, sucker.settings_expert,
			sucker.settings_proxy, sucker.settings_authentication };
		for (SuckerFrameOwner owner : owners) owner.disposeFrame();
		// Defaults are applied to the editing settings first, then copied into the frames.
		sucker.editing_settings.setDefaultValues();
		sucker.updateFramesFromEditingSettings();
	}

	static void menu(Menu menu, String command) {
		Main.sucker.frame_control.actionPerformed(new ActionEvent(menu, ActionEvent.ACTION_PERFORMED, command));
	}

	/** Sets a checkbox or radio button and tells its listeners, as a click does. */
	static void toggle(Checkbox box, boolean state) {
		box.setState(state);
		// Checkbox.setState alone fires no ItemEvent, so listeners would never see the change.
		box.dispatchEvent(new ItemEvent(box, ItemEvent.ITEM_STATE_CHANGED, box, state ? ItemEvent.SELECTED : ItemEvent.DESELECTED));
	}

	/**
	 * Moves a frame as the user does; the window system may still report where it first opened,
	 * so the move is repeated until it holds.
	 */
	static void move(Frame frame, Point location) throws InterruptedException {
		// At most 200 tries of 20 ms (4 s); the location must read right 10 times in a row (200
		// ms). If it never holds, this returns without failing.
		for (int i = 0, held = 0; i < 200 && held < 10; i++) {
			held = location.equals(frame.getLocation()) ? held + 1 : 0;
			// The frame is moved again only after it drifts.
			if (held == 0) frame.setLocation(location);
			Thread.sleep(20);
		}
	}

	static void click(Button button) {
		button.dispatchEvent(new ActionEvent(button, ActionEvent.ACTION_PERFORMED, button.getLabel()));
	}

	/** Presses Start Download and waits until the download has ended. */
	static void download(String base_url, File folder) throws Exception {
		Main.sucker.frame_control.textfield_base_url.setText(base_url);
		Dialogs.folder = folder;
		click(Main.sucker.frame_control.button_start_download);
		waitForDownload();
	}

	static void waitForDownload() throws Exception {
		Thread thread = null;
		// Waits up to 1000 × 10 ms = 10 s for the download thread to appear; if several exist, the
		// last one seen is taken.
		for (int i = 0; i < 1000 && thread == null; i++) {
			for (Thread t : Thread.getAllStackTraces().keySet()) if (t instanceof SuckerThread) thread = t;
			if (thread == null) Thread.sleep(10);
		}
		assertTrue("the download has started", thread != null);
		// A download may take up to 60 s before the test fails.
		thread.join(60000);
		assertTrue("the download has ended", !thread.isAlive());
	}

	static File folder() throws IOException {
		return Files.createTempDirectory("download").toFile();
	}

	static String read(File file) throws IOException {
		// ISO-8859-1 maps each byte to one char, so any file reads without loss.
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1);
	}

	/** A site on 127.0.0.1: each path maps to a page, or to a handler of its own. */
	static class Site implements HttpHandler {
		/**
		 * Each value is either a page as a String or an HttpHandler.
		 */
		final Map<String, Object> pages = new HashMap<String, Object>();
		/**
		 * Synchronized because the server's threads add requests.
		 */
		final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
		final HttpServer server;

		Site(String... paths_and_pages) throws IOException {
			// Arguments come in path, page pairs; an odd count throws.
			for (int i = 0; i < paths_and_pages.length; i += 2) pages.put(paths_and_pages[i], paths_and_pages[i + 1]);
			// Port 0 lets the system pick a free port.
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			server.createContext("/", this);
			server.start();
		}

		String url() {
			return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
		}

		String host() {
			return "127.0.0.1_" + server.getAddress().getPort();
		}

		public void handle(HttpExchange exchange) throws IOException {
			String path = exchange.getRequestURI().getPath();
			requests.add(path);
			Object page = pages.get(path);
			// a folder is served by its index.html, as common servers do
			if (page == null && path.endsWith("/")) page = pages.get(path + "index.html");
			if (page instanceof HttpHandler) {
				((HttpHandler) page).handle(exchange);
				return;
			}
			// A value that is neither a String nor a handler throws ClassCastException here.
			byte[] body = (page == null ? "not found" : (String) page).getBytes(StandardCharsets.ISO_8859_1);
			exchange.sendResponseHeaders(page == null ? 404 : 200, body.length);
			try (OutputStream out = exchange.getResponseBody()) { out.write(body); }
		}

		void stop() {
			server.stop(0);
		}
	}
}
