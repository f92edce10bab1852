/*
 * Exercises Parser's static URL and path helpers, plus protocol detection on a SuckerParser, with
 * no network use. Relative links are resolved against a base URL and normalized, URLs are rebuilt
 * from selected parts, and relative file paths are computed between files. Default page names and
 * list files are checked against real files in a temporary folder reached through file: URLs.
 */
package jfr.html;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;

import jfr.pagesucker.SuckerParser;
import jfr.util.FileSet;
import jfr.util.ModifiableInteger;

import org.junit.Test;

public class ParserRulesTest {

	/**
	 * Lets each case be a single string in and a single string out. A null base stays null, and
	 * the last case in the first test relies on that.
	 */
	private static String normalize(String base, String url, boolean accept_untyped_files) throws Exception {
		return Parser.buildNormalizedURL(base == null ? null : new URL(base), url, accept_untyped_files).toString();
	}

	@Test
	public void urlsAreNormalized() throws Exception {
		String base = "http://host/sub/page3.html";
		assertEquals("http://host/sub/c.html", normalize(base, "c.html", true));
		assertEquals("http://host/page2.html", normalize(base, "../page2.html", true));
		assertEquals("http://host/sub/", normalize(base, "./", true));
		// A trailing ".." removes b and leaves "/a/" as a directory, and ".." segments above the
		// root are dropped instead of failing (next case).
		assertEquals("http://host/a/", normalize(base, "/a/b/..", true));
		assertEquals("http://host/x.html", normalize(base, "/../../x.html", true));
		assertEquals("http://other:81/x/y.html", normalize(base, "http://other:81/x/y.html", true));
		assertEquals("http://host2/z.html", normalize(base, "//host2/z.html", true));
		assertEquals("http://host/sub/p.html;id=1?x=1#top", normalize(base, "p.html;id=1?x=1#top", true));
		// Doubled slashes collapse to one, both inside a path and at its end.
		assertEquals("http://host/a/b.html", normalize(base, "/a//b.html", true));
		assertEquals("http://host/dir/", normalize(base, "/dir//", true));
		// With accept_untyped_files false, the extensionless name "program" is taken as a
		// directory and gains a slash. With true it stays a file.
		assertEquals("http://host/sub/program/", normalize(base, "program", false));
		assertEquals("http://host/sub/program", normalize(base, "program", true));
		assertEquals("file:/tmp/a.html", normalize(null, "file:///tmp/a.html", true));
		try {
			normalize(null, "c.html", true);
			// This is reached only if no MalformedURLException was thrown. AssertionError is not
			// caught by the handler below, so the test fails.
			throw new AssertionError("a relative URL needs a base URL");
		} catch (java.net.MalformedURLException e) {
		}
	}

	@Test
	public void urlStringsAndRelativePathsAreBuiltFromTheirParts() throws Exception {
		URL url = new URL("http://host:81/dir/index.htm?q=1#top");
		// In these cases the first flag adds protocol, host and port, and the second adds the file
		// name. The query and fragment appear only where the last flag is set.
		assertEquals("http://host:81/dir/index.htm?q=1#top", Parser.getURLString(url, true, true, true, true));
		assertEquals("/dir/index.htm", Parser.getURLString(url, false, true, true, false));
		assertEquals("http://host:81/dir/", Parser.getURLString(url, true, false, false, false));
		assertEquals("/dir/index.htm#top", Parser.getURLString(new URL("http://host/dir/index.htm#top"), false, true, true, true));

		// The second file's folder, /a/b, is the starting point, so the path climbs one level to
		// reach /a/c.
		assertEquals("../c/img.gif", Parser.getRelativeFilePath(new File("/a/c/img.gif"), new File("/a/b/page.html")));
		// The third argument true treats /a itself as the folder, giving "b/page.html". Without it
		// (next case) the parent of /a/index.html is used, so a sibling file comes out as a bare
		// name.
		assertEquals("b/page.html", Parser.getRelativeFilePath(new File("/a/b/page.html"), new File("/a"), true));
		assertEquals("page.html", Parser.getRelativeFilePath(new File("/a/page.html"), new File("/a/index.html")));
	}

	@Test
	public void defaultNamesListFilesAndProtocolsAreFound() throws Exception {
		File dir = Files.createTempDirectory("site").toFile();
		Files.write(new File(dir, "main.html").toPath(), "main".getBytes());
		// Lines starting with ';', even after spaces, and blank lines with CR LF endings are
		// skipped. Only the first token of the first real line, "first.rm", is returned.
		Files.write(new File(dir, "list.ram").toPath(), "; comment\n  ;another one\r\n\n  first.rm second.rm\n".getBytes());
		Files.write(new File(dir, "empty.m3u").toPath(), "; only a comment".getBytes());
		URL dir_url = dir.toURI().toURL();
		String[] names = { "index.html", "main.html" };

		// Names are tried in order. index.html does not exist and main.html does, so main.html is
		// appended. When none exist (next case) the folder URL comes back unchanged, and a URL
		// that already names a file is kept too.
		assertEquals(new URL(dir_url, "main.html"), Parser.addDefaultNameToURL(dir_url, names));
		assertEquals(dir_url, Parser.addDefaultNameToURL(dir_url, new String[] { "index.html" }));
		URL page = new URL(dir_url, "main.html");
		assertEquals(page, Parser.addDefaultNameToURL(page, names));

		assertEquals("first.rm", Parser.getFirstURLInListFile(new URL(dir_url, "list.ram")));
		assertEquals("", Parser.getFirstURLInListFile(new URL(dir_url, "empty.m3u")));

		// The instance exists only to call getLowerURLProtocol, so most constructor arguments are
		// null or trivial.
		Parser parser = new SuckerParser(page, null, null, null, Parser.FILE_HTML, false, false,
			new ModifiableInteger(1), new FileSet(), null, 0, false, true);
		assertEquals("http", parser.getLowerURLProtocol("HTTP://host/"));
		assertEquals("javascript", parser.getLowerURLProtocol("JavaScript:open('a')"));
		// Text before the first colon must be a non-empty scheme. A colon inside a query, after
		// '#', or at the very start yields null.
		assertNull(parser.getLowerURLProtocol("main.php?target=ftp://host/file"));
		assertNull(parser.getLowerURLProtocol("page.html#a:b"));
		assertNull(parser.getLowerURLProtocol(":page.html"));
	}
}
