/*
 * Checks the text helpers through their results: character sets built from ranges or strings that
 * span, skip, clean and trim text, string encoding, joining, splitting, replacing and reversible
 * crypting, and a stream that returns pushed-back text before its source. Each test builds its own
 * inputs, so the tests share no state and may run in any order.
 */
package jfr.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.Test;

public class TextRulesTest {

	@Test
	public void alphabetsSpanSkipCleanAndTrim() throws Exception {
		Alphabet digits = new Alphabet('0', '9');
		// span returns only the leading run of digits, so "123abc4" gives "123" and the trailing 4
		// is never reached.
		assertEquals("123", digits.span("123abc4"));
		assertEquals("", digits.span("abc"));
		assertEquals("abc", digits.clean("1a2b3c"));
		assertEquals("xaxbxc", digits.clean("1a2b3c", 'x'));
		// trim strips digits from both ends only: "12a1b34" loses "12" and "34" but keeps the
		// inner 1.
		assertEquals("a1b", digits.trim("12a1b34"));
		assertEquals("a1b34", digits.trimLeft("12a1b34"));
		assertTrue(digits.contains("0815") && !digits.contains("08a15"));
		assertTrue(digits.disjointed("abc") && !digits.disjointed("a1"));

		Alphabet not_digits = digits.getInverted();
		assertTrue(not_digits.contains('a') && !not_digits.contains('5') && !digits.contains('a'));
		digits.sub('5').add('a');
		assertTrue(digits.contains('a') && !digits.contains('5'));

		StackInputStream in = new StackInputStream(new ByteArrayInputStream("  \tword rest".getBytes()));
		ByteArrayOutputStream skipped = new ByteArrayOutputStream();
		// skip copies the spaces and tab into skipped and returns the first other character; span
		// then reads "word" and leaves the following space unread.
		assertEquals('w', new Alphabet(" \t").skip(in, skipped));
		assertEquals("  \t", skipped.toString());
		assertEquals("word", new Alphabet('a', 'z').span(in));
		assertEquals(' ', in.read());
		try {
			new Alphabet((char) 300);
			throw new AssertionError("a character above 255 is out of range");
		} catch (AlphabetOutOfRange e) {
		}
	}

	@Test
	public void stringsAreEncodedTokenizedAndCrypted() throws Exception {
		Alphabet unsafe = new Alphabet(" ,");
		String encoded = StringUtils.encodeString("50% off, now", unsafe);
		// The '%' is escaped as %25 although it is not in the unsafe set, so decoding gives back
		// the exact input.
		assertEquals("50%25%20off%2C%20now", encoded);
		assertEquals("50% off, now", StringUtils.decodeEncodedCharacters(encoded, true));
		// With false, "%0A" stays as it is; a trailing '%' with no hex digits decodes as itself.
		assertEquals("a%0Ab", StringUtils.decodeEncodedCharacters("a%0Ab", false));
		assertEquals("100%", StringUtils.decodeEncodedCharacters("100%", true));

		String joined = StringUtils.arrayToString(new String[] { "a,b", "c" }, ",", false, null);
		assertEquals("a%2Cb,c", joined);
		assertArrayEquals(new String[] { "a,b", "c" }, StringUtils.tokenizeString(joined, ',', true, null, false));
		assertArrayEquals(new String[] { "x", "y", "" }, StringUtils.tokenizeString(" x , y ,", ',', false, new Alphabet(" "), false));
		assertArrayEquals(new String[] { "x", "y" }, StringUtils.tokenizeString("x,y,", ',', false, null, true));
		assertArrayEquals(new String[] { "x", "" }, StringUtils.tokenizeString("x,,", new Alphabet(','), false, null, false, false, true));
		assertEquals("x-y-", StringUtils.multiReplace("xABcyabC", new String[] { "abc", "-" }, true));

		// Crypting twice with the same key restores the text.
		String secret = StringUtils.cryptString("user:pass", 0x95);
		assertFalse(secret.contains("user"));
		assertEquals("user:pass", StringUtils.cryptString(secret, 0x95));
	}

	@Test
	public void pushedBackTextIsReadFirst() throws Exception {
		StackInputStream in = new StackInputStream(new ByteArrayInputStream("cd".getBytes()));
		assertEquals('c', in.peek());
		in.pushBack("ab");
		// Pushing back -1 adds nothing, since 'a' is still read next.
		in.pushBack(-1);
		assertEquals('a', in.read());
		assertEquals('b', in.read());
		assertEquals('c', in.read());
		assertEquals('d', in.read());
		assertEquals(-1, in.peek());
		assertEquals(-1, in.read());
	}
}
