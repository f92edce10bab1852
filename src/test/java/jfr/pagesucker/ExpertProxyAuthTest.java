/*
 * Tests three settings windows through the real GUI. The Expert settings check default page names,
 * cap parsing threads, gate the regexp filter, treat URLs case-insensitively and log history. The
 * proxy window routes HTTP through a local server, and the authentication window edits domains
 * that are sent as Basic authorization. Registered-only features are switched on inside a Dialogs
 * rule that runs when a download shows its thread-limit notice, by setting Main.sucker's fields
 * directly.
 */
package jfr.pagesucker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.OutputStream;
import java.util.Hashtable;

import org.apache.oro.text.regex.Perl5Pattern;
import org.junit.Test;

import unnamed.Main;

public class ExpertProxyAuthTest {

	@Test
	public void expertSettingsCheckNamesFilterUrlsAndLogTheHistory() throws Exception {
		TestApp.reset();
		TestApp.menu(Main.sucker.frame_control.menu_settings, "Expert");
		ExpertSettingsFrame expert = (ExpertSettingsFrame) Main.sucker.settings_expert.frame;
		TestApp.Site site = new TestApp.Site(
			"/", "<a href=\"docs/\">d</a> <a href=\"keep.html\">k</a> <a href=\"skip.html\">s</a> <a href=\"gone.html\">g</a> <a href=\"KEEP.html\">K</a>",
			"/docs/main.html", "docs", "/keep.html", "keep", "/skip.html", "<a href=\"keep2.html\">k</a>", "/keep2.html", "keep2");

		// default page names must be HTML types: the download does not start; parsing threads
		// are capped by the threads
		expert.textfield_default_page_names.setText("main.txt");
		// The parsing-thread setting of 5 exceeds the thread setting of 2, so it is cut to 2, in
		// both editing_settings and the text field.
		expert.textfield_max_threads.setText("2");
		expert.textfield_max_parsing_threads.setText("5");
		File folder = TestApp.folder();
		TestApp.download(site.url(), folder);
		assertTrue(Dialogs.shown("Default page names must denote HTML files"));
		// The refused download wrote nothing into the folder.
		assertEquals(0, folder.list().length);
		assertEquals(2, Main.sucker.editing_settings.max_parsing_threads);
		assertEquals("2", expert.textfield_max_parsing_threads.getText());
		// Raised again so the thread cap does not shape the second download.
		expert.textfield_max_threads.setText("10");

		// the regexp filter is registered only; behind the check it keeps only matching URLs
		TestApp.toggle(expert.checkbox_regexp_filter, true);
		// The checkbox is refused and left unchecked, so the filter is set through
		// working_settings below.
		assertTrue(Dialogs.shown("registered copies of PageSucker only"));
		assertFalse(expert.checkbox_regexp_filter.getState());
		expert.textfield_default_page_names.setText("main.html");
		expert.checkbox_log_history.setState(true);
		expert.checkbox_treat_urls_case_insensitive.setState(true);
		// This is the name typed into the file dialog. It is reset afterwards so later file
		// dialogs do not reuse it.
		Dialogs.file_name = "history.log";
		TestApp.click(expert.button_set_logfilespec);
		Dialogs.file_name = "ignored";
		assertEquals(new File(folder, "history.log").getPath(), Main.sucker.editing_settings.logfilespec);
		Dialogs.on("The number of threads is limited to 3", d -> {
			// The pattern admits the host root, keep* pages and docs/main.html. "docs/" resolves
			// to its default page docs/main.html and is saved. skip.html is parsed but not saved,
			// yet its link to keep2.html is still followed.
			Main.sucker.working_settings.pattern_regexp_filter = (Perl5Pattern) Main.sucker.compiler_regexp_filter.compile("http://[^/]*/(keep[^/]*|docs/main.html)?");
			return "OK";
		});
		TestApp.download(site.url(), folder);

		File root = new File(folder, site.host());
		assertEquals("docs", TestApp.read(new File(root, "docs/main.html")));
		assertEquals("keep", TestApp.read(new File(root, "keep.html")));
		assertEquals("keep2", TestApp.read(new File(root, "keep2.html")));
		assertFalse(new File(root, "skip.html").exists());
		String index = TestApp.read(new File(root, "index.html"));
		// With case-insensitive URLs, KEEP.html is taken as keep.html: the link is rewritten to
		// the saved file and never requested.
		assertTrue(index, index.contains("<A href=\"keep.html\">K</A>"));
		assertFalse(site.requests.contains("/KEEP.html"));
		String log = TestApp.read(new File(folder, "history.log"));
		assertTrue(log, log.contains("SAVED - " + site.url() + "keep.html"));
		assertTrue(log, log.contains("PARSED - " + site.url() + "skip.html"));
		// gone.html is not on the server, so it is logged as an error.
		assertTrue(log, log.contains("ERROR - " + site.url() + "gone.html"));
		site.stop();
	}

	@Test
	public void aDownloadGoesThroughTheHttpProxySetInTheProxyFrame() throws Exception {
		TestApp.reset();
		// The proxy is itself a Site, so a request for an unresolvable host is answered with its
		// pages.
		TestApp.Site proxy = new TestApp.Site("/", "<a href=\"p.html\">p</a>", "/p.html", "through the proxy");
		TestApp.menu(Main.sucker.frame_control.menu_settings, "Proxies & Firewalls");
		ProxySettingsFrame frame = (ProxySettingsFrame) Main.sucker.settings_proxy.frame;
		frame.textfield_http_proxy_host.setText("127.0.0.1");
		frame.textfield_http_proxy_port.setText(String.valueOf(proxy.server.getAddress().getPort()));
		File folder = TestApp.folder();

		TestApp.download("http://site.example/", folder);

		assertEquals("through the proxy", TestApp.read(new File(folder, "site.example/p.html")));
		assertTrue(TestApp.read(new File(folder, "site.example/index.html")).contains("href=\"p.html\""));
		// One request for "/" and one for p.html, both passing through the proxy.
		assertEquals(2, proxy.requests.size());
		frame.textfield_http_proxy_host.setText("");
		// Clears the field and the standard JDK proxy property so later tests connect directly.
		System.clearProperty("http.proxyHost");
		proxy.stop();
	}

	@Test
	public void authenticationDomainsAreEditedAndSentAsBasicAuthorization() throws Exception {
		TestApp.reset();
		TestApp.Site site = new TestApp.Site();
		String port = String.valueOf(site.server.getAddress().getPort());
		// Without an Authorization header the server replies 401. With one it echoes the header in
		// the body, which is what the final check reads.
		site.pages.put("/", (HttpHandler) (HttpExchange exchange) -> {
			String authorization = exchange.getRequestHeaders().getFirst("Authorization");
			byte[] body = ("secret page for " + authorization).getBytes();
			exchange.sendResponseHeaders(authorization == null ? 401 : 200, body.length);
			try (OutputStream out = exchange.getResponseBody()) { out.write(body); }
		});

		TestApp.menu(Main.sucker.frame_control.menu_settings, "Authentication");
		assertTrue(Dialogs.shown("they will not be applied during downloads until this copy of PageSucker is registered"));
		AuthenticationFrame frame = (AuthenticationFrame) Main.sucker.settings_authentication.frame;

		// The rules are matched in the order they were added. The first "Domain:" rule enters a
		// blank domain, which raises "Invalid domain name.". The dialog then returns and takes the
		// second "Domain:" rule with valid values.
		Dialogs.on("Domain:", d -> fill(frame, " ", "", "", "OK"));
		Dialogs.on("Invalid domain name.", "OK");
		Dialogs.on("Domain:", d -> fill(frame, "127.0.0.1:" + port, "jane", "wrong", "OK"));
		TestApp.click(frame.button_add_domain);
		// The stored entry does not contain the user name in plain form, but the Settings getters
		// recover the host and the "user:password" login.
		String stored = Main.sucker.editing_settings.authentications[0];
		assertEquals("127.0.0.1:" + port, Settings.getAuthenticationHost(stored));
		assertFalse(stored.contains("jane"));
		assertEquals("jane:wrong", Settings.getAuthenticationLogin(stored));

		frame.list_domains.select(0);
		Dialogs.on("Domain:", d -> fill(frame, "127.0.0.1:" + port, "jane", "pass word", "OK"));
		TestApp.click(frame.button_edit_domain);
		assertEquals("pass word", Settings.getAuthenticationPassword(Main.sucker.editing_settings.authentications[0]));

		// authentication is registered only; behind the check the download sends it for that host
		Dialogs.on("The number of threads is limited to 3", d -> {
			// Maps host:port to the Base64 of the stored login, so the request carries "Basic "
			// plus that value.
			Main.sucker.hashtable_authentications = new Hashtable();
			String login = Settings.getAuthenticationLogin(Main.sucker.editing_settings.authentications[0]);
			Main.sucker.hashtable_authentications.put("127.0.0.1:" + port, PageSucker.base64_encoder.encodeToString(login.getBytes()));
			return "OK";
		});
		File folder = TestApp.folder();
		TestApp.download(site.url(), folder);
		assertEquals("secret page for Basic amFuZTpwYXNzIHdvcmQ=", TestApp.read(new File(folder, site.host() + "/index.html")));

		frame.list_domains.select(0);
		TestApp.click(frame.button_remove_domain);
		// Removing the only domain leaves the array null, not empty.
		assertNull(Main.sucker.editing_settings.authentications);
		assertEquals(0, frame.list_domains.getItemCount());
		site.stop();
	}

	/**
	 * Returns the button label for Dialogs to press once the fields are filled.
	 */
	private static String fill(AuthenticationFrame frame, String domain, String user, String password, String button) {
		frame.textfield_dialog_domain.setText(domain);
		frame.textfield_dialog_username.setText(user);
		frame.textfield_dialog_password.setText(password);
		return button;
	}
}
