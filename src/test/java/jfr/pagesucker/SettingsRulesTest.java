/*
 * Tests Settings logic directly, without frames: stored authentication strings, value parsers for
 * settings files, type-list normalising, and the demo clone built by makeClone.
 */
package jfr.pagesucker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import org.apache.oro.text.regex.Perl5Compiler;
import org.apache.oro.text.regex.Perl5Pattern;
import org.junit.Test;

public class SettingsRulesTest {

	@Test
	public void authenticationsAreStoredEncrypted() {
		// The login is split at its first colon, so the password keeps any later colons.
		String stored = Settings.buildAuthenticationString("www.example.com:80", "jane:pa:ss");
		assertEquals("www.example.com:80", Settings.getAuthenticationHost(stored));
		// The host stays readable while the login is stored encrypted.
		assertFalse(stored.contains("jane"));
		assertEquals("jane:pa:ss", Settings.getAuthenticationLogin(stored));
		assertEquals("jane", Settings.getAuthenticationUsername(stored));
		assertEquals("pa:ss", Settings.getAuthenticationPassword(stored));
		String no_password = Settings.buildAuthenticationString("host", "jane");
		assertEquals("jane", Settings.getAuthenticationUsername(no_password));
		assertEquals("", Settings.getAuthenticationPassword(no_password));
		// The host is the text before '#'. An empty one gives an empty host, and a login part that
		// cannot be read back gives null.
		assertNull(Settings.getAuthenticationLogin("host#zz"));
		assertEquals("", Settings.getAuthenticationHost("#00"));

		Settings settings = new Settings(false);
		settings.addAuthentication("a", "u", "p");
		settings.addAuthentication("b", "u", "p");
		settings.addAuthentication("c", "u", "p");
		// a clone made before the removal keeps its domains
		String[] cloned = settings.authentications;
		settings.removeAuthentications(new int[] { 0, 2 });
		assertEquals("a", Settings.getAuthenticationHost(cloned[0]));
		assertEquals(1, settings.authentications.length);
		assertEquals("b", Settings.getAuthenticationHost(settings.authentications[0]));
		// Removing the last entry leaves null, not an empty array.
		settings.removeAuthentications(new int[] { 0 });
		assertNull(settings.authentications);
	}

	@Test
	public void valuesAndTypeListsAreParsed() {
		// "%null" marks null, "%2C" an escaped comma, and a trailing comma adds no empty entry. A
		// lone comma gives an empty array.
		assertNull(Settings.loadStringArrayValue("%null"));
		assertEquals(0, Settings.loadStringArrayValue(",").length);
		assertArrayEquals(new String[] { "a,b", "c" }, Settings.loadStringArrayValue("a%2Cb,c,"));
		assertEquals(null, Settings.loadStringValue("%null"));
		assertEquals("a b", Settings.loadStringValue("a%20b"));
		// A value that is not a number gives -1, and a point needs two numbers.
		assertEquals(-1, Settings.loadIntValue("x"));
		assertEquals(null, Settings.loadPointValue("1"));
		assertEquals(new java.awt.Dimension(3, 4), Settings.loadDimensionValue("3,4"));

		Settings settings = new Settings(false);
		// Each type is trimmed, lower-cased and given a leading dot, and blank entries are
		// dropped.
		settings.save_types_string = "gif, .JPG, ,mp3";
		settings.buildSaveTypesArrayFromSaveTypesString();
		assertArrayEquals(new String[] { ".gif", ".jpg", ".mp3" }, settings.save_types);
		// A list with only blanks yields null.
		settings.save_types_string = " , ";
		settings.buildSaveTypesArrayFromSaveTypesString();
		assertNull(settings.save_types);
		assertArrayEquals(new String[] { ".html", ".php" }, Settings.getHTMLTypesArrayFromString("HTML,  php"));
		assertNull(Settings.getHTMLTypesArrayFromString(""));
	}

	@Test
	public void theDemoCloneCapsThreadsAndDropsRegisteredOnlyOptions() throws Exception {
		Settings settings = new Settings();
		settings.base_url_string = "http://kept.example/";
		settings.max_threads = 8;
		settings.max_parsing_threads = 5;
		settings.parse_remote_html_pages = true;
		settings.parse_ram_files = true;
		settings.parse_m3u_files = true;
		settings.guess_urls_in_javascript = true;
		settings.recognize_javascript_in_tags = true;
		settings.pattern_regexp_filter = (Perl5Pattern) new Perl5Compiler().compile("x");
		settings.addAuthentication("host", "u", "p");

		// The clone keeps ordinary values, caps both thread counts at 3, and drops registered-only
		// options, the regexp filter and authentications, while the original keeps its values.
		Settings clone = settings.makeClone();
		assertEquals("http://kept.example/", clone.base_url_string);
		assertEquals(3, clone.max_threads);
		assertEquals(3, clone.max_parsing_threads);
		assertFalse(clone.parse_remote_html_pages || clone.parse_ram_files || clone.parse_m3u_files
			|| clone.guess_urls_in_javascript || clone.recognize_javascript_in_tags);
		assertNull(clone.pattern_regexp_filter);
		assertNull(clone.authentications);
		assertEquals(8, settings.max_threads);
	}
}
