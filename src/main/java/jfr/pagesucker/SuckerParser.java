/*
 * Rewrites an HTML page while following the references it contains: links, images, frames, base
 * and script tags, option values and JavaScript strings. tagAction dispatches on each tag's kind,
 * reads attribute values through the inherited getString and findKeywordPairsInTag, and hands URLs
 * to handleLink or handleImage. Those methods normalize each URL, decide from
 * Main.sucker.working_settings whether to fetch it, and call createParserForPage; when that does
 * not report the reference as replaced, they write the URL back through writeURL. Script text is
 * scanned by handleJavaScript and handleSingleLineJavaScript, which pass quoted strings to
 * evaluateJavaScriptString. State shared across these calls is base_url, m_recursion_level,
 * m_output_stream (null means nothing is written) and the global settings.
 */
package jfr.pagesucker;

import org.apache.oro.text.regex.MalformedPatternException;
import org.apache.oro.text.regex.Pattern;
import org.apache.oro.text.regex.PatternMatcherInput;
import org.apache.oro.text.regex.Perl5Compiler;
import org.apache.oro.text.regex.Perl5Matcher;

import java.io.BufferedInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;

import jfr.html.Parser;
import jfr.html.parser.AuthorizationErr;
import jfr.html.parser.HostNotFoundException;
import jfr.html.parser.Keyword;
import jfr.html.parser.PageNotFoundException;
import jfr.html.parser.Problem;
import jfr.util.Aborter;
import jfr.util.Alphabet;
import jfr.util.AlphabetException;
import jfr.util.FileSet;
import jfr.util.ModifiableCharacter;
import jfr.util.ModifiableInteger;
import jfr.util.StackInputStream;
import jfr.util.UserAbortException;

import unnamed.Main;

public class SuckerParser extends jfr.html.Parser {
	/**
	 * Built from the not-tag-start set with both quotes and the slash subtracted, so a skip over
	 * it halts at each character handleJavaScript must examine: '/', '<', '"' and '\''.
	 */
	protected static Alphabet alphabet_not_javascript_special;
	/**
	 * Spans a tag name after '<' inside a script; the result is compared with "/script" to find
	 * the script's end.
	 */
	protected static Alphabet alphabet_js_tag;
	/**
	 * These two are the same objects as the parser's string alphabets, so in single-line
	 * JavaScript "not a single quote" is exactly what may appear inside a single-quoted string.
	 */
	protected static Alphabet alphabet_not_single_quote;
	protected static Alphabet alphabet_not_double_quote;
	/**
	 * evaluateJavaScriptString checks a string against this set before treating it as a link
	 * rather than as plain script text.
	 */
	protected static Alphabet alphabet_url_characters;
	/**
	 * Used to copy a block comment's body up to each '*', which is then tested for a following
	 * '/'.
	 */
	protected static Alphabet alphabet_not_star;
	/**
	 * Matches a line comment holding "-->", optional spaces or tabs, and a closing script tag,
	 * e.g. "// -->  </script>".
	 */
	protected static Pattern pattern_javascript_close_tag; //".*-->[ \t]*</script[^>]*>" 
	
	static {
		// The parser cannot run without these alphabets and this pattern, so a failure to build
		// them ends the process with status 1.
		try {
			alphabet_not_javascript_special = new Alphabet(Parser.alphabet_not_tag_start);
			alphabet_not_javascript_special.sub("'\"/");

			alphabet_js_tag = new Alphabet(Parser.alphabet_not_tag_end_or_whitespace);
			alphabet_js_tag.sub("'\"<");

			alphabet_not_single_quote = Parser.alphabet_singlequote_string;

			alphabet_not_double_quote = Parser.alphabet_string;

			// URL characters are the ASCII letters, the digits and the punctuation listed on the
			// next lines.
			alphabet_url_characters = new Alphabet('A','Z');
			alphabet_url_characters.add(new Alphabet('a','z'));
			alphabet_url_characters.add("0123456789$-_.+!,*()'%/:#?;=&@");

			alphabet_not_star = new Alphabet('*');
			// Inverting the set holding only '*' gives every character except the star.
			alphabet_not_star.invert();
			
			Perl5Compiler compiler = new Perl5Compiler();
			
			pattern_javascript_close_tag = compiler.compile(".*-->[ \t]*</script[^>]*>", 1);

		} catch (AlphabetException e) {
			e.printStackTrace();
			System.exit(1);
		} catch (MalformedPatternException e) {
			e.printStackTrace();
			System.exit(1);
		}
		

	}
	
	public SuckerParser(URL in_page_url, String in_base_url_path_string, String[] in_default_page_names, String in_save_path_string, byte in_parser_kind, boolean in_use_absolute_paths_in_ram_files, boolean in_use_absolute_paths_in_m3u_files, ModifiableInteger in_existing_file_strategy, FileSet in_downloaded_files, Aborter in_aborter, int in_recursion_level, boolean in_dont_allow_gt_in_quoted_strings, boolean in_accept_single_line_html_comments) throws IOException, Problem {
		// Every argument is passed unchanged to the base parser.
		super(in_page_url, in_base_url_path_string, in_default_page_names, in_save_path_string, in_parser_kind, in_use_absolute_paths_in_ram_files, in_use_absolute_paths_in_m3u_files, in_existing_file_strategy, in_downloaded_files, in_aborter, in_recursion_level, in_dont_allow_gt_in_quoted_strings, in_accept_single_line_html_comments);
	}

	protected void tagAction(jfr.html.parser.Keyword current_tag) throws java.io.IOException, UserAbortException {

		// getString stores here the quote character the markup used, so rewritten values keep the
		// same quoting.
		ModifiableCharacter quote_char_obj = new ModifiableCharacter();

		switch (current_tag.getKind()) {
		case Keyword.KW_A:
		case Keyword.KW_AREA: {
			// Each attribute keyword is paired with KW_EQUALS; the loop gets the kind of the next
			// matching attribute until -1, so a tag with both href and onclick has both handled in
			// document order.
			int[] keyword_pairs = new int[] {
				Keyword.KW_HREF, Keyword.KW_EQUALS,
				Keyword.KW_ONMOUSEOUT, Keyword.KW_EQUALS,
				Keyword.KW_ONMOUSEOVER, Keyword.KW_EQUALS,
				Keyword.KW_ONCLICK, Keyword.KW_EQUALS
			};

			int kw_kind;
			while ((kw_kind = findKeywordPairsInTag(true, keyword_pairs)) != -1) {
				switch (kw_kind) {
				case Keyword.KW_HREF:
					// A null URL makes handleLink read the attribute value from the stream itself.
					handleLink(null, false);
					continue;
				case Keyword.KW_ONMOUSEOUT:
				case Keyword.KW_ONMOUSEOVER:
				case Keyword.KW_ONCLICK:
					// Event handler values are treated as JavaScript only when this setting is on.
					if (Main.sucker.working_settings.recognize_javascript_in_tags)
						handleSingleLineJavaScript();
					continue;
				}
			}
		}
			break;
		case Keyword.KW_IMG:
			// Only the first src is handled; the rest of the tag is then skipped.
			if (findKeywordPairsInTag(true, Keyword.KW_SRC, Keyword.KW_EQUALS) != -1) {
				handleImage();
				skipToEndOfTag(true);
			}
			break;
		case Keyword.KW_BODY:
			// A body background is fetched and rewritten exactly like an image.
			if (findKeywordPairsInTag(true, Keyword.KW_BACKGROUND, Keyword.KW_EQUALS) != -1) {
				handleImage();
				skipToEndOfTag(true);
			}
			break;
		case Keyword.KW_FRAME:
			if (findKeywordPairsInTag(true, Keyword.KW_SRC, Keyword.KW_EQUALS) != -1) {
				// is_frame lets handleLink keep the frame on the current recursion level when
				// consider_frames_on_same_level_as_page is set.
				handleLink(null, true);
				skipToEndOfTag(true);
			}
			break;
		case Keyword.KW_BASE:
			// sets the base URL for relative links
			if (findKeywordPairsInTag(true, Keyword.KW_HREF, Keyword.KW_EQUALS, false) != -1) {
				String base_string = Parser.alphabet_control_characters.clean(getString());
				// A malformed base is ignored, so base_url keeps its previous value.
				try { base_url = new URL(base_string); } catch (MalformedURLException e) {	}
				skipToEndOfTag(true);
			}
			break;
		case Keyword.KW_SCRIPT: {
			// is_javascript is set by a LANGUAGE value, include_url by a SRC value; both are acted
			// on only after all attributes are read.
			boolean is_javascript = false;
			String include_url_string = null;
			URL include_url = null;
			int[] keyword_pairs = new int[] {
				Keyword.KW_LANGUAGE, Keyword.KW_EQUALS,
				Keyword.KW_SRC, Keyword.KW_EQUALS
			};

			int kw_kind;
			while ((kw_kind = findKeywordPairsInTag(true, keyword_pairs, false)) != -1) {
				if (kw_kind == Keyword.KW_LANGUAGE) {
					// The name is lowercased before the test, so "JavaScript1.2" qualifies, and it
					// is written back in lowercase with its original quotes.
					String script_name = getString(quote_char_obj).toLowerCase();
					if (script_name.startsWith("javascript")) {
						if (m_output_stream != null)
							m_output_stream.writeBytes("LANGUAGE=" + quote_char_obj.value + script_name + quote_char_obj.value);
						is_javascript = true;
					}
					continue;
				} else if (Main.sucker.working_settings.guess_urls_in_javascript) {
					include_url_string = Parser.alphabet_control_characters.clean(getString(quote_char_obj));
					try {
						include_url = buildNormalizedURL(getBaseURL(), include_url_string, Main.sucker.working_settings.untyped_object_mode != Constants.UNTYPED_OBJECT_DIRECTORY);
					} catch (MalformedURLException e) {
						Main.sucker.logError("Malformed URL: \"" + include_url_string + "\" (referenced from \"" + getPageURL().toString() + "\")");
						if (m_output_stream != null)
							m_output_stream.writeBytes("SRC=");
						// A malformed source URL is written back unchanged and no include takes
						// place.
						writeURL(include_url_string, quote_char_obj.value);
						include_url = null;
						continue;
					}
				} else {
					if (m_output_stream != null)
						m_output_stream.writeBytes("SRC=");
					// Without URL guessing, the source is treated as a link flagged as a script
					// include, so it stays on the same recursion level and is saved as data.
					handleLink(null, false, true, false, '"', true);
				}
			}
			// The include runs after the attribute loop, so a LANGUAGE attribute placed after SRC
			// still marks the file as JavaScript.
			if (include_url != null) {
				try {
					includeSourceFile(include_url, is_javascript);
				} catch (IOException e) {
					Main.sucker.logError("Error while opening downloading \"" + include_url.toString() + "\" (referenced from \"" + page_url.toString() + "\")");
				}
			}

			// The script body following the tag is scanned up to its closing tag.
			if (is_javascript)
				handleJavaScript();
		}
			break;
		case Keyword.KW_INPUT: {
			// An INPUT's onclick is scanned as JavaScript and its src is treated as an image.
			int[] keyword_pairs = new int[] {
				Keyword.KW_ONCLICK, Keyword.KW_EQUALS,
				Keyword.KW_SRC, Keyword.KW_EQUALS
			};

			int kw_kind;
			while ((kw_kind = findKeywordPairsInTag(true, keyword_pairs)) != -1) {
				switch (kw_kind) {
				case Keyword.KW_ONCLICK:
					if (Main.sucker.working_settings.recognize_javascript_in_tags)
						handleSingleLineJavaScript();
					continue;
				case Keyword.KW_SRC:
					handleImage();
					continue;
				}
			}
		}
			break;
		case Keyword.KW_OPTION:
			if (findKeywordPairsInTag(true, Keyword.KW_VALUE, Keyword.KW_EQUALS) != -1) {
				// Option values may be navigation targets, so they go through the same check as
				// JavaScript strings: URL-like values become links, others are written back.
				if (Main.sucker.working_settings.guess_urls_in_select) {
					String str = getString(quote_char_obj);
					evaluateJavaScriptString(str, quote_char_obj.value);
				}
				skipToEndOfTag(true);
			}
			break;
		default:
			// Tags with no handling are passed over up to their end.
			skipToEndOfTag(true);
			break;
		}
	}
	protected void handleLink(String url_string, boolean is_frame) throws IOException {
		// Defaults: no script include, no validity probe, double quote, and the string is closed
		// after writing.
		handleLink(url_string, is_frame, false, false, '"', true);
	}
	/**
	 * Decides whether a reference is fetched, at which recursion level and as which file kind,
	 * then writes either nothing (when createParserForPage reports the reference replaced) or the
	 * normalized URL, falling back to the raw string when normalization never happened.
	 */
	protected void handleLink(String url_string, boolean is_frame, boolean is_javascript_include, boolean deep_check_url_validity, char quote_char, boolean close_string) throws IOException {
		ModifiableCharacter quote_char_obj = new ModifiableCharacter(quote_char);

		String normalized_url_string = null;
		boolean url_replaced = false;

		// Reading the value from the stream also replaces the quote_char argument with the quote
		// the markup actually used.
		if (url_string == null) {//<a href="URL", <embed src="URL">,  ...
			url_string = Parser.alphabet_control_characters.clean(getString(quote_char_obj));
			quote_char = quote_char_obj.value;
		}

		String lower_url_protocol = getLowerURLProtocol(url_string);

		// Only non-empty references that are not fragment-only (such as "#top") and have no
		// protocol or one of the listed protocols are examined; anything else, e.g. a mailto link,
		// falls through and is written unchanged.
		if ((url_string.length() > 0) && (!url_string.startsWith("#")) && ((lower_url_protocol == null) || lower_url_protocol.equals("http") || lower_url_protocol.equals("ftp") || lower_url_protocol.equals("file") || lower_url_protocol.equals("javascript") || lower_url_protocol.equals("gopher"))) {
			URL url;
			String url_string_wo_ref;
			String lower_url_string_wo_ref;
			if ((lower_url_protocol != null) && (lower_url_protocol.equals("javascript"))) {
				// The code takes the protocol prefix to be the 11 characters of "javascript:"; a
				// value of just that prefix, or any value when tag scripts are off, is written
				// back as is.
				if ((!Main.sucker.working_settings.recognize_javascript_in_tags) || (url_string.length() <= 11)) {
					writeURL(url_string, quote_char, close_string);
					return;
				}
				String js_line = url_string.substring(11);
				// For "javascript:go('a.html')" the scanned line is "go('a.html')", and
				// prefix_js_protocol makes the output restore the prefix.
				handleSingleLineJavaScript(js_line, quote_char, true);
				return;
			}

			try {
				url = Parser.buildNormalizedURL(getBaseURL(), url_string, Main.sucker.working_settings.untyped_object_mode != Constants.UNTYPED_OBJECT_DIRECTORY);
				// Two renderings of the URL are kept: the lowercased one drives the type tests and
				// the other string tests, while normalized_url_string feeds the regexp filter,
				// createParserForPage and the final write.
				url_string_wo_ref = Parser.getURLString(url, true, true, false, false);
				lower_url_string_wo_ref = url_string_wo_ref.toLowerCase();
				normalized_url_string = Parser.getURLString(url, true, true, true, true);

				// The probe is used for strings guessed from JavaScript: if no connection opens,
				// the string is written back untouched and not treated as a link.
				if (deep_check_url_validity) {
					boolean is_url_valid;
					is_url_valid = isURLValid(url, url_string_wo_ref);
					if (!is_url_valid) {
						writeURL(url_string, quote_char, close_string);
						return;
					}
				}
			} catch (MalformedURLException e) {
				// Malformed guesses are expected in script text, so they are only logged when no
				// probe was asked for.
				if (!deep_check_url_validity)
					Main.sucker.logError("Malformed URL: \"" + url_string + "\" (referenced from \"" + getPageURL().toString() + "\")");
				writeURL(url_string, quote_char, close_string);
				return;
			}

			// Any non-zero recursion level permits fetching; at level zero only script includes
			// and, if configured, same-level frames can still be fetched.
			boolean download_page = ((m_recursion_level != 0) || (is_javascript_include) || (is_frame && Main.sucker.working_settings.consider_frames_on_same_level_as_page));
			boolean is_html = false;
			boolean is_ram = false;
			boolean is_m3u = false;
			boolean in_hierarchy = false;
			boolean same_host = false;

			if (download_page) {
				// Script includes skip the type tests, so they can only take the
				// is_javascript_include branch below.
				if (!is_javascript_include) {
					is_html = Main.sucker.isHTML(lower_url_string_wo_ref);
					is_ram = Main.sucker.isRAM(lower_url_string_wo_ref);
					is_m3u = Main.sucker.isM3U(lower_url_string_wo_ref);
				}
				in_hierarchy = url_string_wo_ref.startsWith(Main.sucker.base_url_path_string);
				same_host = ((url.getHost().equals(Main.sucker.base_url_host)) && (url.getPort() == Main.sucker.base_url_port));

				if (is_html) {
					if (same_host)
						download_page = (in_hierarchy || Main.sucker.working_settings.parse_html_pages_not_in_hierarchy);
					else
						download_page = (Main.sucker.working_settings.parse_remote_html_pages);
					if (download_page) {
						// At level 1 a page would be parsed at level 0, so it is dropped unless
						// HTML pages are saved or images or frames count on the same level; with
						// all three settings off, a level-1 link is only rewritten.
						if ((m_recursion_level == 1) && (!Main.sucker.working_settings.save_html_pages) && (!Main.sucker.working_settings.consider_images_on_same_level_as_page) && (!Main.sucker.working_settings.consider_frames_on_same_level_as_page)) {
							download_page = false;
						}
					}
				} else if (is_javascript_include) {
					// Script includes are fetched only when HTML pages are saved.
					if (!Main.sucker.working_settings.save_html_pages)
						download_page = false;
				} else if (is_ram) {
					if (same_host)
						download_page = (in_hierarchy || Main.sucker.working_settings.accept_ram_files_not_in_hierarchy);
					else
						download_page = (Main.sucker.working_settings.accept_remote_ram_files);
					if (download_page) {
						// As with HTML, a RAM file at level 1 is skipped unless it is saved or
						// counted on the same level as its page.
						if ((m_recursion_level == 1) && (Main.sucker.working_settings.ram_file_action != Constants.RAM_SAVE) && (!Main.sucker.working_settings.consider_ram_files_on_same_level_as_page)) {
							download_page = false;
						}
					}
				} else if (is_m3u) {
					if (same_host)
						download_page = (in_hierarchy || Main.sucker.working_settings.accept_m3u_files_not_in_hierarchy);
					else
						download_page = (Main.sucker.working_settings.accept_remote_m3u_files);
					if (download_page) {
						if ((m_recursion_level == 1) && (Main.sucker.working_settings.m3u_file_action != Constants.M3U_SAVE) && (!Main.sucker.working_settings.consider_m3u_files_on_same_level_as_page)) {
							download_page = false;
						}
					}
				} else {
					// Other objects must pass, in order, the save setting, the location rule, the
					// regexp filter on the normalized string, and the save-types filter on the
					// lowercased string.
					if (Main.sucker.working_settings.save_non_html_objects) {
						if (same_host)
							download_page = (in_hierarchy || Main.sucker.working_settings.save_non_html_objects_not_in_hierarchy);
						else
							download_page = (Main.sucker.working_settings.save_remote_non_html_objects);
						if (download_page)
							download_page = Main.sucker.matchesRegexpFilter(normalized_url_string);
						if (download_page)
							download_page = Main.sucker.matchesSaveTypesFilter(lower_url_string_wo_ref);
					} else
						download_page = false;
				}
			}

			if (download_page) {
				// Short-circuit mode replaces the link to a RAM or M3U list with the first URL
				// inside the list instead of fetching the list as a file.
				if (((is_ram) && (Main.sucker.working_settings.ram_file_action == Constants.RAM_SHORTCIRCUIT)) || ((is_m3u) && (Main.sucker.working_settings.m3u_file_action == Constants.M3U_SHORTCIRCUIT))) {
					String query_url_string_wo_ref;
					query_url_string_wo_ref = Parser.getURLString(url, true, true, false, true);
					if (!Main.sucker.isURLKnown(query_url_string_wo_ref)) {
						String new_url_string = null;
						// The list URL is recorded before it is read, so a later reference to the
						// same list skips the isURLKnown branch and is written back as its own
						// URL.
						Main.sucker.inscribeSaveFile(query_url_string_wo_ref, null);
						try {
							new_url_string = Parser.getFirstURLInListFile(url);
						} catch (PageNotFoundException e) {
							Main.sucker.logError("Remote file not found: \"" + e.getMessage() + "\" (referenced from \"" + page_url.toString() + "\")");
						} catch (HostNotFoundException e) {
							Main.sucker.logError("Unknown Host: \"" + e.getMessage() + "\" (referenced from \"" + page_url.toString() + "\")");
						} catch (AuthorizationErr e) {
							Main.sucker.logError("Unauthorized Access: \"" + e.getMessage() + "\" (referenced from \"" + page_url.toString() + "\")");
						} catch (java.lang.ThreadDeath e) {
							// ThreadDeath is rethrown so a thread stop is not swallowed by the
							// Throwable handler below.
							throw e;
						} catch (Throwable e) {
							Main.sucker.doUnexpectedError(e);
						}

						if (new_url_string != null) {
							// The URL read from the list is handled as an ordinary link, which
							// writes its own output, so this call must return here.
							handleLink(new_url_string, false);
							return;
						}
					}
				} else {

					// A directory URL gets one of the default page names appended, and both
					// derived strings are recomputed from the new URL.
					if ((Main.sucker.working_settings.default_page_names != null) && (url_string_wo_ref.endsWith("/"))) {
						url = Parser.addDefaultNameToURL(url, Main.sucker.working_settings.default_page_names);
						url_string_wo_ref = Parser.getURLString(url, true, true, false, false);
						normalized_url_string = Parser.getURLString(url, true, true, true, true);
					}
					try {
						int new_recursion_level = m_recursion_level;
						// Script includes and same-level frames, RAM and M3U files keep the
						// current level; everything else goes one lower, e.g. level 3 becomes 2.
						if (is_javascript_include || (is_frame && Main.sucker.working_settings.consider_frames_on_same_level_as_page) || (is_ram && Main.sucker.working_settings.consider_ram_files_on_same_level_as_page) || (is_m3u && Main.sucker.working_settings.consider_m3u_files_on_same_level_as_page)) {
							// stays on the same level
						} else
							new_recursion_level = m_recursion_level - 1;

						// Remote HTML is capped: with max_remote_recursion_depth 1, a new level of
						// 2 becomes 1, and a negative new level such as -1 becomes 1 as well.
						if ((is_html) && (!same_host) && (Main.sucker.working_settings.max_remote_recursion_depth >= 0)) {
							if ((new_recursion_level < 0) || (Main.sucker.working_settings.max_remote_recursion_depth < new_recursion_level))
								new_recursion_level = Main.sucker.working_settings.max_remote_recursion_depth;
						}
						// Script includes are saved as FILE_DATA, like any other object.
						byte file_kind = is_html ? Parser.FILE_HTML : (is_javascript_include ? Parser.FILE_DATA : (is_ram ? Parser.FILE_RAM : (is_m3u ? Parser.FILE_M3U : Parser.FILE_DATA)));

						// This parser is passed as the parent together with the quote character;
						// the return value tells whether the reference no longer needs writing
						// here.
						url_replaced = Main.sucker.createParserForPage(url, getPageURL().toString(), normalized_url_string, file_kind, this, new_recursion_level, quote_char);
					} catch (Problem e) {
						Main.sucker.logError("A Parser Error has occurred: " + e.getMessage());
					} catch (java.lang.ThreadDeath e) {
						throw e;
					} catch (Throwable e) {
						Main.sucker.doUnexpectedError(e);
					}
				}
			}
		}
		// Unfetched, skipped and unreplaced references are still written, so the output keeps
		// every reference from the input.
		if (!url_replaced) {
			if (normalized_url_string != null)
				writeURL(normalized_url_string, quote_char, close_string);
			else
				writeURL(url_string, quote_char, close_string);
		}
	}
	/**
	 * Handles an embedded object the way handleLink handles a link, but the object keeps the
	 * current recursion level and is always fetched as FILE_DATA; unlike handleLink, a value
	 * starting with "#" is not excluded.
	 */
	private void handleImage() throws IOException {
		String normalized_url_string = null;
		boolean url_replaced = false;

		ModifiableCharacter quote_char_obj = new ModifiableCharacter('"');

		String url_string = Parser.alphabet_control_characters.clean(getString(quote_char_obj));
		char quote_char = quote_char_obj.value;

		String lower_url_protocol = getLowerURLProtocol(url_string);

		if ((url_string.length() > 0) && ((lower_url_protocol == null) || lower_url_protocol.equals("http") || lower_url_protocol.equals("ftp") || lower_url_protocol.equals("file") || lower_url_protocol.equals("javascript") || lower_url_protocol.equals("gopher"))) {
			URL url;
			String url_string_wo_ref;
			String lower_url_string_wo_ref;

			if ((lower_url_protocol != null) && (lower_url_protocol.equals("javascript"))) {
				if ((!Main.sucker.working_settings.recognize_javascript_in_tags) || (url_string.length() <= 11)) {
					writeURL(url_string, quote_char, true);
					return;
				}
				String js_line = url_string.substring(11);
				handleSingleLineJavaScript(js_line, quote_char, true);
				return;
			}

			try {
				url = Parser.buildNormalizedURL(getBaseURL(), url_string, Main.sucker.working_settings.untyped_object_mode != Constants.UNTYPED_OBJECT_DIRECTORY);
				url_string_wo_ref = Parser.getURLString(url, true, true, false, false);
				lower_url_string_wo_ref = url_string_wo_ref.toLowerCase();
				normalized_url_string = Parser.getURLString(url, true, true, true, true);

				boolean download_image;

				// Images need save_embedded_images plus one of: unlimited depth (-1), a positive
				// level, or level 0 with same-level images allowed; at level 0 with that setting
				// off, an image is only rewritten.
				download_image = (Main.sucker.working_settings.save_embedded_images && ((Main.sucker.working_settings.max_recursion_depth == -1) || (m_recursion_level > 0) || ((m_recursion_level == 0) && (Main.sucker.working_settings.consider_images_on_same_level_as_page))));
				if (download_image)
					download_image = Main.sucker.matchesRegexpFilter(normalized_url_string);
				if (download_image) {
					// Same host means equal host name and port; such images need the hierarchy
					// prefix unless images outside it are saved.
					if ((url.getHost().equals(Main.sucker.base_url_host)) && (url.getPort() == Main.sucker.base_url_port)) {
						download_image = (Main.sucker.working_settings.save_images_not_in_hierarchy || url_string_wo_ref.startsWith(Main.sucker.base_url_path_string));
					} else
						download_image = (Main.sucker.working_settings.save_remote_images);
				}
				if (download_image)
					download_image = Main.sucker.matchesSaveTypesFilter(lower_url_string_wo_ref);

				if (download_image) {
					try {
						// The current level is passed unchanged, since an image is not a step
						// deeper into the site.
						url_replaced = Main.sucker.createParserForPage(url, getPageURL().toString(), normalized_url_string, Parser.FILE_DATA, this, m_recursion_level, quote_char);
					} catch (Problem e) {
						Main.sucker.logError("A Parser Error has occurred: " + e.getMessage());
					} catch (java.lang.ThreadDeath e) {
						throw e;
					} catch (Throwable e) {
						Main.sucker.doUnexpectedError(e);
					}
				}
			} catch (MalformedURLException e) {
				// A malformed image URL is logged and written back as it was read.
				Main.sucker.logError("Malformed URL: \"" + url_string + "\" (referenced from \"" + getPageURL().toString() + "\")");
				writeURL(url_string, quote_char);
				return;
			}
		}
		if (!url_replaced) {
			if (normalized_url_string != null)
				writeURL(normalized_url_string, quote_char);
			else
				writeURL(url_string, quote_char);
		}
	}
	protected void handleJavaScript() throws IOException, UserAbortException {
		// Scans the page's own stream and stops at the closing script tag.
		handleJavaScript(m_input_stream, true);
	}
	/**
	 * Copies script text to the output while handing each quoted string to
	 * evaluateJavaScriptString, skipping comments and, when recognize_script_end_tag is set,
	 * stopping at a closing script tag; it returns at end of input.
	 */
	protected void handleJavaScript(StackInputStream stream, boolean recognize_script_end_tag) throws IOException, UserAbortException {
		// When URL guessing is off, nothing is read here and the script text is left in the
		// stream.
		if (!Main.sucker.working_settings.guess_urls_in_javascript)
			return;

		int code;
		char current_char;

		Perl5Matcher matcher = new Perl5Matcher();

		do {
			// The skip copies ordinary characters and returns the next special character without
			// consuming it, which is why every branch below reads it first.
			if ((code = alphabet_not_javascript_special.skip(stream, m_output_stream)) == -1)
				return;
			current_char = (char) code;

			if (current_char == '/') {
				stream.read();
				if (m_output_stream != null)
					m_output_stream.writeByte('/');

				if ((code = stream.peek()) == -1)
					return;
				char next_char = (char) code;
				if (next_char == '/') {
					// comment_line starts at the second slash, which was only peeked, and runs to
					// the end of the line.
					String comment_line = Parser.alphabet_not_eol.span(stream);
					if (recognize_script_end_tag) {
						PatternMatcherInput matcher_input = new PatternMatcherInput(comment_line);
						// A "// --> </script>" line ends the script: the text up to and including
						// the tag is written and the remainder is pushed back for the HTML parser.
						if (matcher.contains(matcher_input, pattern_javascript_close_tag)) {
							String pre_match = matcher_input.preMatch();
							String match = matcher_input.match();
							String post_match = matcher_input.postMatch();

							if (m_output_stream != null) {
								m_output_stream.writeBytes(pre_match);
								m_output_stream.writeBytes(match);
							}

							stream.pushBack(post_match);
							return;
						}
					}				
					if (m_output_stream != null)
						m_output_stream.writeBytes(comment_line);
				} else if (next_char == '*') { // multi-line comment
					stream.read();
					if (m_output_stream != null)
						m_output_stream.writeByte('*');
					boolean end_of_comment_found = false;
					do {
						if (alphabet_not_star.skip(stream, m_output_stream) == -1)
							return;

						stream.read();
						if (m_output_stream != null)
							m_output_stream.writeByte('*');
						if (stream.peek() == '/') {
							stream.read();
							if (m_output_stream != null)
								m_output_stream.writeByte('/');
							end_of_comment_found = true;
						}
					} while (!end_of_comment_found);
				}
			} else if (current_char == '<') {
				stream.read();
				if (m_output_stream != null)
					m_output_stream.writeByte('<');

				// In included files the check is off, so a '<' there is only copied.
				if (recognize_script_end_tag) {
					String tag_name = alphabet_js_tag.span(stream, m_output_stream);
					if (tag_name.toLowerCase().equals("/script")) {
						skipToEndOfTag(true);
						return;
					}
				}
			} else if (current_char == '"') {
				// The string's content is read without being copied and both quotes are consumed;
				// evaluateJavaScriptString then writes the string back.
				stream.read();
				String str = Parser.alphabet_string.span(stream);
				stream.read();

				evaluateJavaScriptString(str, '"');
			} else if (current_char == '\'') {
				stream.read();
				String str = Parser.alphabet_singlequote_string.span(stream);
				stream.read();

				evaluateJavaScriptString(str, '\'');
			}
		} while ((aborter == null) || (!aborter.abortRequested()));
		throw new UserAbortException();
	}
	protected void handleSingleLineJavaScript() throws IOException {
		// Reads the attribute value from the stream and writes it back without a "javascript:"
		// prefix.
		handleSingleLineJavaScript(null, '"', false);
	}
	/**
	 * Writes the handler text back between the outer quote characters while sending each inner
	 * string to evaluateJavaScriptString; the buffer is reversed so the helpers that work from its
	 * end walk the text from its start.
	 */
	protected void handleSingleLineJavaScript(String line_string, char quote_char, boolean prefix_js_protocol) throws IOException {
		ModifiableCharacter quote_char_obj = new ModifiableCharacter(quote_char);

		String str;

		char inner_string_delimiter;
		Alphabet inner_string_alphabet;
		Alphabet not_inner_string_alphabet;

		if (line_string == null) {
			str = getString(quote_char_obj);
			quote_char = quote_char_obj.value;
		} else
			str = line_string;

		StringBuffer js_line = new StringBuffer(str);
		js_line.reverse();

		if (m_output_stream != null) {
			m_output_stream.writeByte(quote_char);
			if (prefix_js_protocol)
				m_output_stream.writeBytes("javascript:");
		}

		// Inner strings use the other quote, so onclick="go('a.html')" yields the inner string
		// a.html with delimiter '\''.
		if (quote_char == '"') {
			inner_string_delimiter = '\'';
			inner_string_alphabet = Parser.alphabet_singlequote_string;
			not_inner_string_alphabet = alphabet_not_single_quote;
		} else {
			inner_string_delimiter = '"';
			inner_string_alphabet = Parser.alphabet_string;
			not_inner_string_alphabet = alphabet_not_double_quote;
		}

		// Text outside inner strings is copied; each inner string loses its two delimiters and is
		// evaluated, until no further delimiter is found.
		while (!(not_inner_string_alphabet.skipBack(js_line, m_output_stream) == -1)) {
			Alphabet.readFromEnd(js_line); // String delimiter
			str = inner_string_alphabet.spanBackAndRemove(js_line);
			Alphabet.readFromEnd(js_line); // String delimiter
			evaluateJavaScriptString(str, inner_string_delimiter);
		}

		if (m_output_stream != null)
			m_output_stream.writeByte(quote_char);
	}
	/**
	 * A non-empty string made of URL characters becomes a link probed for validity; otherwise a
	 * string not in double quotes is searched for double-quoted parts, such as in '<a
	 * href="x.html">', and a double-quoted string is written back whole.
	 */
	private void evaluateJavaScriptString(String str, char quote_char) throws IOException {
		if ((str.length() > 0) && (alphabet_url_characters.contains(str))) {
			handleLink(str, false, false, true, quote_char, true);
		} else {
			if (quote_char != '"') {
				StringBuffer js_line = new StringBuffer(str);
				js_line.reverse();

				if (m_output_stream != null)
					m_output_stream.writeByte(quote_char);

				while (!(Parser.alphabet_string.skipBack(js_line, m_output_stream) == -1)) {
					Alphabet.readFromEnd(js_line); // String delimiter
					String encased_string = Parser.alphabet_string.spanBackAndRemove(js_line);
					// A final part lacking its closing quote gets string_closed false, so no
					// closing quote is added for it.
					boolean string_closed = (Alphabet.readFromEnd(js_line) != -1); // String delimiter
					if ((encased_string.length() > 0) && (alphabet_url_characters.contains(encased_string))) {
						handleLink(encased_string, false, false, true, '"', string_closed);
					} else {
						writeURL(encased_string, '"', string_closed);
					}
				}

				if (m_output_stream != null)
					m_output_stream.writeByte(quote_char);
			} else {
				writeURL(str, quote_char, true);
			}
		}
	}
	protected void includeSourceFile(URL url, boolean is_javascript) throws UserAbortException, IOException {
		// Nothing happens when there is no output and no JavaScript scan is to run.
		if ((m_output_stream == null) && ((!is_javascript) || (!Main.sucker.working_settings.guess_urls_in_javascript)))
			return;

		BufferedInputStream stream;

		try {
			stream = new BufferedInputStream(url.openStream());
		} catch (FileNotFoundException e) {
			// Missing files and unknown hosts are logged and skipped; other I/O errors reach the
			// caller, where tagAction logs them.
			Main.sucker.logError("Remote file not found: \"" + url.toString() + "\" (referenced from \"" + page_url.toString() + "\")");
			return;
		} catch (UnknownHostException e) {
			Main.sucker.logError("Unknown Host: \"" + url.toString() + "\" (referenced from \"" + page_url.toString() + "\")");
			return;
		}

		try {
			if ((is_javascript) && (Main.sucker.working_settings.guess_urls_in_javascript)) {
				// End tags are not recognized here, because the file is pure script rather than
				// part of a page.
				handleJavaScript(new StackInputStream(stream), false);
			} else if (m_output_stream != null) {
				int size;
				byte[] buffer = new byte[input_buffer_size];
				do {
					if ((size = stream.read(buffer)) == -1) {
						return;
					}

					// Without scanning, the file's bytes are copied into the output unchanged, one
					// buffer at a time, with an abort check after each.
					m_output_stream.write(buffer, 0, size);
				} while ((aborter == null) || (!aborter.abortRequested()));
				throw new UserAbortException();
			}
		} finally {
			// The stream is closed on every exit, including aborts and errors.
			stream.close();
		}
	}
	protected void displayStatus(String description, char status) {
		// The status is shown under this parser's thread_index.
		Main.sucker.frame_control.setThreadStatus(description, thread_index, status);
	}
	protected void setConnectionRequestProperties(URL url, URLConnection connection) {
		// code for authentications
		if (Main.sucker.hashtable_authentications == null)
			return;

		// Credentials are keyed by host, or by "host:port" when the URL names a port, e.g.
		// "example.org:8080".
		String host = url.getHost();
		int port = url.getPort();

		String netloc = host;
		if (port != -1) {
			netloc += ':';
			netloc += String.valueOf(port);
		}

		String string_login = (String) Main.sucker.hashtable_authentications.get(netloc);

		if (string_login != null) {
			// The stored login string is sent verbatim after "Basic ".
			connection.setRequestProperty("Authorization", "Basic " + string_login);
		}
	}
	// A URL counts as valid if a connection to it can be opened.
	protected boolean isURLValid(URL url, String url_string_wo_ref) {
		// Any Throwable, not only an I/O error, makes the URL count as invalid.
		try {
			openURLConnection(url);
			return true;
		} catch (Throwable e) {
			return false;
		}
	}
}
