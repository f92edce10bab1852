/*
 * Runs the HTML parser alone on a page written to a temporary folder, then checks the copy it
 * saves and the base URL it records. The two flags go straight to the parser: one makes a quoted
 * value end at '>', and the other lets an unclosed comment end at its line break.
 */
package jfr.pagesucker;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;

import jfr.html.Parser;
import jfr.util.FileSet;
import jfr.util.ModifiableInteger;

import org.junit.Test;

public class HtmlParsingTest {
	/**
	 * Holds the parser of the latest parse call, so each base URL assertion reads the parser from
	 * the call just before it.
	 */
	private Parser parser;

	/** Parses a page without links and returns the page as saved. */
	private String parse(String html, boolean dont_allow_gt_in_strings, boolean accept_single_line_comments) throws Exception {
		TestApp.start();
		File dir = Files.createTempDirectory("page").toFile();
		File page = new File(dir, "page.html");
		// ISO-8859-1 maps each char to one byte, so the saved copy can be compared with the input
		// character for character.
		Files.write(page.toPath(), html.getBytes("ISO-8859-1"));
		parser = new SuckerParser(page.toURI().toURL(), null, null, dir.getPath(), Parser.FILE_HTML, false, false,
			new ModifiableInteger(1), new FileSet(), null, 0, dont_allow_gt_in_strings, accept_single_line_comments);
		parser.parseDoc();
		return TestApp.read(parser.getSaveFile());
	}

	@Test
	public void commentsAreCopiedAndNotParsed() throws Exception {
		String html = "<!-- <a href=\"x.html\"> --->text<!--x-->";
		assertEquals(html, parse(html, false, true));
		// With single-line comments accepted, the open comment is closed at its line break and the
		// tag after it is parsed and upper-cased. Without them, the rest of the page stays comment
		// text.
		assertEquals("<!-- open-->\n<B>bold</B>", parse("<!-- open\n<b>bold</b>", false, true));
		assertEquals("<!-- open\n<b>bold</b>", parse("<!-- open\n<b>bold</b>", false, false));
		// A doctype and an empty tag pass through unchanged.
		assertEquals("<!DOCTYPE html><>", parse("<!DOCTYPE html><>", false, true));
	}

	@Test
	public void theBaseTagSetsTheBaseUrlWithAnyQuotes() throws Exception {
		parse("<base title=\"a>b\" href=\"http://one.example/>x\">", false, true);
		assertEquals("http://one.example/>x", parser.getBaseURL().toString());
		// without '>' in strings, the value ends at the '>'
		parse("<base title=\"a>b\" href=\"http://one.example/>x\">", true, true);
		assertEquals("http://one.example/", parser.getBaseURL().toString());
		parse("<BASE HREF='http://single.example/'>", false, true);
		assertEquals(new URL("http://single.example/"), parser.getBaseURL());
		// the saved page loses the base, as its links point to local files
		assertEquals("<BASE  >x", parse("<base href=http://bare.example/ >x", false, true));
		assertEquals(new URL("http://bare.example/"), parser.getBaseURL());
	}
}
