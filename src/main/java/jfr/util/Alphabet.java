package jfr.util;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.BitSet;

/**
 * This class represents an alphabet.  "Alphabet" should be understood
 * as a coined word to describe a set of characters. This class can
 * be useful to validate, parse, search, exclude or replace any
 * set of 8-bit characters, such as cleaning up a file name, removing
 * isolated characters on a string, or validate a numerical argument.
 */

public class Alphabet {
	/** The alphabet covers the character codes from 0 to 255. */
	protected static int max_value = 255, min_value = 0;

	/**
	 * Codes 0 to 255 give 256 bits, so every buffer and both shared constants cover exactly the
	 * 8-bit range.
	 */
	protected static int capacity = max_value - min_value + 1;

	/**
	 * Both sets are shared by all instances and only ever passed as operands to and() and xor(),
	 * so they must never be changed in place.
	 */
	protected static BitSet empty_alphabet = new BitSet(capacity),
		full_alphabet = new BitSet(capacity);

	static {

		/* The BitSet is initialized by default with zeros,
		   i.e. the empty alphabet. To create the full alphabet,
		   we just need to set them all to '1'. */

		for (int i = min_value; i <= max_value; i++)
			full_alphabet.set(i);
	}

	/** This field is the internal buffer for the alphabet. It uses a BitSet,
	    with '1' representing memebership and '0' absence. In theory, this
	    will be pretty fast, while using very little memory. */

	protected BitSet buffer;

	/**
	 * This constructor creates an empty alphabet.
	 */

	public Alphabet() {
		// Every constructor allocates its own BitSet, so two alphabets never share one buffer
		// unless a subclass assigns it.
		buffer = new BitSet(capacity);
	}

	/**
	 * This constructor creates an alphabet containing
	 * only the character contained in <CODE>c</CODE>.
	 *
	 * @param c The only characther to be contained in the alphabet.
	 * @throws AlphabetOutOfRange Raised when <CODE>c</CODE> is an
	 * invalid alphabet character.
	 */

	public Alphabet(char c) throws AlphabetOutOfRange {
		int code = c;

		// A char is never negative, so only the upper bound can fail here; the lower test only
		// matters if min_value changes.
		if (code > max_value || code < min_value)
			throw new AlphabetOutOfRange();
		// The buffer is created only after the check passes, so a rejected character leaves no
		// half-built instance behind.
		buffer = new BitSet(capacity);
		buffer.set(code);
	}

	/**
	 * This constructor creates an alphabet containing
	 * only the character in the range between <CODE>c_start</CODE>
	 * and <CODE>c_end</CODE> (inclusive).
	 *
	 * @param c_start First character in the alphabet.
	 * @param c_end Last character in the alphabet.
	 * @throws AlphabetOutOfRange Raised when <CODE>c_start</CODE> is an
	 * invalid alphabet character.
	 */

	public Alphabet(char c_start, char c_end) throws AlphabetOutOfRange {
		int v_start = c_start, v_end = c_end;

		// Reversed bounds are swapped, so ('z', 'a') gives the same range as ('a', 'z').
		if (v_start > v_end) {
			int i;

			i = v_start;
			v_start = v_end;
			v_end = i;
		}

		// After the swap v_end is never below v_start, so checking only v_end against the upper
		// limit covers the whole range.
		if (v_start > max_value ||
			v_start < min_value ||
			v_end > max_value)
			throw new AlphabetOutOfRange();

		buffer = new BitSet(capacity);

		for (int i = v_start; i <= v_end; i++)
			buffer.set(i);
	}

	/**
	 * This constructor creates an alphabet containing
	 * only the characters in the string <CODE>s</CODE>.
	 *
	 * @param s The only characters to be contained in the alphabet.
	 * @throws AlphabetOutOfRange Raised when <CODE>s</CODE> contains
	 * invalid alphabet characters.
	 */

	public Alphabet(String s) throws AlphabetOutOfRange {
		// An empty string gives an empty alphabet; a null string throws before any character is
		// checked.
		buffer = new BitSet(capacity);

		for (int i = 0; i < s.length(); i++) {
			// The first character above 255 throws, and the partly filled buffer is discarded with
			// the instance.
			int code = s.charAt(i);

			if (code > max_value || code < min_value)
				throw new AlphabetOutOfRange();

			buffer.set(code);
		}
	}

	/**
	 * This constructor creates an alphabet based on another alphabet
	 * (copy constructor).
	 *
	 * @param alphabet An instance of this class.
	 * @throws AlphabetIncompatible The alphabet passed as
	 * argument cannot be converted, due to internal structure
	 * differences.
	 */

	public Alphabet(Alphabet alphabet) throws AlphabetIncompatible {
		// Both sides read the same static fields, so this test never fails and no exception is
		// ever raised here.
		if (min_value != min_value || max_value != max_value)
			throw new AlphabetIncompatible();

		// The bits are cloned, so later changes to either alphabet do not affect the other.
		buffer = (BitSet) alphabet.buffer.clone();
	}

	/**
	 * This method symbolizes the addition of a character to the
	 * alphabet. After the addition, this method can be used again,
	 * so as to get more characters into the alphabet.
	 *
	 * @param c The character to be added to the alphabet.
	 * @return An instance of this class.
	 * @throws AlphabetOutOfRange Raised when <CODE>c</CODE> is an
	 * invalid alphabet character.
	 */

	public Alphabet add(char c) throws AlphabetOutOfRange {
		int code = c;

		// On an out-of-range character nothing changes and no character is added.
		if (code > max_value || code < min_value)
			throw new AlphabetOutOfRange();

		buffer.set(code);
		return this;
	}

	/**
	 * This method symbolizes the addition of a contiguous range of
	 * characters to the alphabet.
	 *
	 * @param c_start First character in the alphabet.
	 * @param c_end Last character in the alphabet.
	 * @return An instance of this class.
	 * @throws AlphabetOutOfRange Raised when <CODE>c_start</CODE> is an
	 * invalid alphabet character.
	 */

	public Alphabet add(char c_start, char c_end) throws AlphabetOutOfRange {
		int v_start = c_start, v_end = c_end;

		if (v_start > v_end) {
			int i;

			i = v_start;
			v_start = v_end;
			v_end = i;
		}

		// Same order of steps as the range constructor: swap the bounds, check them, then set
		// every bit.
		if (v_start > max_value ||
			v_start < min_value ||
			v_end > max_value)
			throw new AlphabetOutOfRange();

		for (int i = v_start; i <= v_end; i++)
			buffer.set(i);

		return this;
	}

	/**
	 * This method symbolizes the addition of multiple characters
	 * to the alphabet.
	 *
	 * @param s The strings of additional characters.
	 * @return An instance of this class.
	 * @throws AlphabetOutOfRange Raised when <CODE>s</CODE> contains
	 * invalid alphabet characters.
	 */

	public Alphabet add(String s) throws AlphabetOutOfRange {
		// Characters are added one by one, so if a later one throws, the earlier ones stay added.
		for (int i = 0; i < s.length(); i++) {
			int code = s.charAt(i);

			if (code > max_value || code < min_value)
				throw new AlphabetOutOfRange();

			buffer.set(code);
		}

		return this;
	}

	/**
	 * This method adds all characters of another alphabet.
	 *
	 * @param alphabet The additional alphabet.
	 * @return An instance of this class.
	 * @throws AlphabetIncompatible Raised when
	 * <CODE>alphabet</CODE> cannot be added due to internal structural
	 * differences.
	 */

	public Alphabet add(Alphabet alphabet) throws AlphabetIncompatible {
		if (min_value != min_value || max_value != max_value)
			throw new AlphabetIncompatible();

		// OR keeps every existing bit and adds the argument's bits; the argument itself is not
		// modified.
		buffer.or(alphabet.buffer);
		return this;
	}

	/**
	 * This method symbolizes the removal of a character from the
	 * alphabet. After the removal, this method can be used again, as
	 * a shortcut to aggregate removals with a simple concatenation
	 * of operators. This method will not raise an exception
	 * if the character to be excluded is already missing.
	 *
	 * @param c The character to be excluded from the alphabet.
	 * @return An instance of this class.
	 * @throws AlphabetOutOfRange Raised when <CODE>c</CODE> is an
	 * invalid alphabet character.
	 */

	public Alphabet sub(char c) throws AlphabetOutOfRange {
		int code = c;

		// Clearing a bit that is already clear is a no-op, so removing a missing character is
		// harmless.
		if (code > max_value || code < min_value)
			throw new AlphabetOutOfRange();

		buffer.clear(code);
		return this;
	}

	/**
	 * This method symbolizes the removal of a range of characters from the
	 * alphabet. Same as the method with a single character, <A>sub()</A>
	 * will not raise an exception if the character is already missing.
	 *
	 * @param c_start First character in the alphabet.
	 * @param c_end Last character in the alphabet.
	 * @return An instance of this class.
	 * @throws AlphabetOutOfRange Raised when <CODE>c_start</CODE> is an
	 * invalid alphabet character.
	 */

	public Alphabet sub(char c_start, char c_end) throws AlphabetOutOfRange {
		int v_start = c_start, v_end = c_end;

		if (v_start > v_end) {
			int i;

			i = v_start;
			v_start = v_end;
			v_end = i;
		}

		if (v_start > max_value ||
			v_start < min_value ||
			v_end > max_value)
			throw new AlphabetOutOfRange();

		for (int i = v_start; i <= v_end; i++)
			buffer.clear(i);

		return this;
	}

	/**
	 * This method symbolizes the removal of characters from the
	 * alphabet. Same as the method with a single character,
	 * <A>sub()</A> will not raise an exception if the character is already missing.
	 *
	 * @param s The strings of characters to be removed.
	 * @return An instance of this class.
	 * @throws AlphabetOutOfRange Raised when <CODE>s</CODE> is an
	 * invalid alphabet character.
	 */

	public Alphabet sub(String s) throws AlphabetOutOfRange {
		// As with add(String), an exception part way through leaves the earlier removals in place.
		for (int i = 0; i < s.length(); i++) {
			int code = s.charAt(i);

			if (code > max_value || code < min_value)
				throw new AlphabetOutOfRange();

			buffer.clear(code);
		}

		return this;
	}

	/**
	 * This method removes all characters of another alphabet.
	 *
	 * @param alphabet The sucatrahend alphabet.
	 * @return An instance of this class.
	 * @throws AlphabetIncompatible Raised when
	 * <CODE>alphabet</CODE> cannot be subracted due to internal
	 * structural differences.
	 */

	public Alphabet sub(Alphabet alphabet) throws AlphabetIncompatible {
		if (min_value != min_value || max_value != max_value)
			throw new AlphabetIncompatible();

		// The argument is copied before it is inverted, so the caller's alphabet is left
		// unchanged. ANDing with the complement gives set difference.
		Alphabet a_inv = new Alphabet(alphabet);
		a_inv.invert();
		buffer.and(a_inv.buffer);
		return this;
	}

	/**
	 * This method returns <CODE>true</CODE> if a character is part
	 * of the alphabet. A character with an value out of the alphabet's
	 * range will not cause an exception. It will just return
	 * <CODE>false</CODE> as well.
	 *
	 * @param c The character to be checked.
	 * @return <CODE>true</CODE> if the character is inside the
	 * alphabet, <CODE>false</CODE> otherwise.
	 */

	public boolean contains(char c) {
		int code = c;

		if (code > max_value || code < min_value)
			return false;

		return buffer.get(code);
	}

	/**
	 * Any int is accepted, so -1 from the end of a stream simply reports false instead of
	 * throwing.
	 */
	public boolean contains(int code) {
		if (code > max_value || code < min_value)
			return false;

		return buffer.get(code);
	}

	/**
	 * This method returns <CODE>true</CODE> if a range of
	 * characters are part of the alphabet. A character with an
	 * value out of the alphabet's range will not cause an
	 * exception. It will just return <CODE>false</CODE> as well.
	 *
	 * @param c_start First character in the alphabet.
	 * @param c_end Last character in the alphabet.
	 * @return <CODE>true</CODE> if all of the characters are inside
	 * the alphabet, <CODE>false</CODE> otherwise.
	 */

	public boolean contains(char c_start, char c_end) {
		int v_start = c_start, v_end = c_end;

		if (v_start > v_end) {
			int i;

			i = v_start;
			v_start = v_end;
			v_end = i;
		}

		// For this query an out-of-range bound means the range cannot be inside, so false is
		// returned rather than throwing.
		if (v_start > max_value ||
			v_start < min_value ||
			v_end > max_value)
			return false;

		for (int i = v_start; i <= v_end; i++)
			if (!buffer.get(i))
				return false;

		return true;
	}

	/**
	 * This method returns <CODE>true</CODE> if a given string is
	 * entirely contained in the alphabet. Characters with values out
	 * of the alphabet's range will not cause an exception. They will
	 * just cause it to return <CODE>false</CODE> as well.
	 *
	 * @param s The string to be checked.
	 * @return <CODE>true</CODE> if the string is entirely inside the
	 * alphabet, <CODE>false</CODE> otherwise.
	 */

	public boolean contains(String s) {
		// An empty string is vacuously contained and gives true.
		for (int i = 0; i < s.length(); i++) {
			int code = s.charAt(i);

			if (code > max_value || code < min_value ||
				!buffer.get(code))
				return false;
		}

		return true;
	}

	/**
	 * This method returns <CODE>true</CODE> if an alphabet is
	 * entirely contained in another alphabet.
	 *
	 * @param alphabet The alphabet supposed to be included in
	 * this alphabet.
	 * @return <CODE>true</CODE> if all characters in
	 * <A>alphabet</A> are included in this alphabet,
	 * <CODE>false</CODE> otherwise.
	 * @throws AlphabetIncompatible Raised when
	 * <CODE>alphabet</CODE> cannot be checked due to internal
	 * structural differences.
	 */

	public boolean contains(Alphabet alphabet)
		throws AlphabetIncompatible {
		if (min_value != min_value || max_value != max_value)
			throw new AlphabetIncompatible();

		// Only codes 0 to 255 are compared, which covers every bit that can be set in either
		// buffer.
		for (int i = min_value; i <= max_value; i++)
			if (alphabet.buffer.get(i) && !buffer.get(i))
				return false;

		return true;
	}

	/**
	 * This method returns <CODE>true</CODE> if a string starts
	 * inside the alphabet. In other words, the string must contain
	 * a character within the alphabet as first character. The string
	 * supplied as argument can obviously not be empty in order to
	 * return <CODE>true</CODE>.
	 *
	 * @param s The string to be checked.
	 * @return <CODE>true</CODE> if the string starts inside the
	 * alphabet, <CODE>false</CODE> otherwise.
	 */

	public boolean starts(String s) {
		if (s == null || s.length() == 0)
			return false;

		return contains(s.charAt(0));
	}

	/**
	 * This method returns <CODE>true</CODE> if a string ends inside
	 * the alphabet. In other words, the string must contain a
	 * character within the alphabet as last character.
	 * The string supplied as argument can obviously not be
	 * empty in order to return <CODE>true</CODE>.
	 *
	 * @param s The string to be checked.
	 * @return <CODE>true</CODE> if the string ends inside the
	 * alphabet, <CODE>false</CODE> otherwise.
	 */

	public boolean ends(String s) {
		if (s == null || s.length() == 0)
			return false;

		return contains(s.charAt(s.length() - 1));
	}

	/**
	 * This method returns <CODE>true</CODE> if a string is entirely
	 * disjointed from the alphabet. In other words, if all its
	 * characters are outside the alphabet, then both sets are
	 * disjointed and the method will return <CODE>true</CODE>.
	 *
	 * @param s The string to be checked.
	 * @return <CODE>true</CODE> if the string is totally outside the
	 * alphabet, <CODE>false</CODE> otherwise.
	 */

	public boolean disjointed(String s) {
		// Out-of-range characters can never be members, so they are skipped and never make the
		// result false.
		for (int i = 0; i < s.length(); i++) {
			int code = s.charAt(i);

			if (code > max_value || code < min_value)
				continue;

			if (buffer.get(code))
				return false;
		}

		return true;
	}

	/**
	 * This method empties the alphabet by removing all its characters.
	 * Since it returns the alphabet itself, it can be chained, such as
	 *
	 * <PRE>
	 * alpha.clear()
	 *   .add('a').add('z')
	 *   .add('A').add('Z');
	 * </PRE>
	 *
	 * @return An instance of this class.
	 */

	public Alphabet clear() {
		// ANDing with the all-zero set clears every bit without allocating a new buffer.
		buffer.and(empty_alphabet);
		return this;
	}

	/**
	 * This method inverts the alphabet in place.
	 */

	public void invert() {
		// XOR with the full set flips only bits 0 to 255, so the result stays inside the 8-bit
		// range.
		buffer.xor(full_alphabet);
	}

	/**
	 * This method returns the inverted alphabet.
	 *
	 * @return An instance of this class.
	 */

	public Alphabet getInverted() {
		// The copy constructor is used, so the inversion never affects this alphabet.
		Alphabet result = new Alphabet(this);
		result.invert();
		return result;
	}

	/**
	 * This method grabs all contiguous characters in the alphabet
	 * from the input, until it finds a character that is not in the
	 * alphabet, and then returns them as a string. The first character
	 * not in the alphabet is pushed back into the stack. If
	 * <CODE>out</CODE> is not null, the string is also written to it.
	 *
	 * @param in The input stack to be read from.
	 * @param out The output stream for extracted blocks, if not null.
	 * @param recognize_escapes If true, a backslash and the character
	 * following it are taken as they are.
	 *
	 * @return The string representing the block read from
	 * the input stack.
	 * @throws IOException Errors related to the input stack.
	 */

	public String span(StackInputStream in, DataOutputStream out,
		boolean recognize_escapes)
		throws IOException {
		// The StringBuffer is local, so its synchronization costs a little but has no effect on
		// correctness.
		StringBuffer result = new StringBuffer();
		int code;

		for (code = in.read(); code != -1; code = in.read()) {
			// An escaped pair is accepted whether or not either character is in the alphabet, and
			// the backslash stays in the result.
			if (recognize_escapes && code == '\\') {
				result.append('\\');
				code = in.read();
				// A backslash at the very end of input is kept alone; the -1 is not appended.
				if (code != -1)
					result.append((char) code);
				continue;
			}
			if (!contains(code))
				break;

			result.append((char) code);
		}

		// The stopping character goes back onto the stack for the next reader. pushBack ignores
		// -1, so nothing is pushed at end of input.
		in.pushBack(code);
		String result_string = result.toString();

		if (out != null)
			out.writeBytes(result_string);

		return result_string;
	}

	public String span(StackInputStream in, DataOutputStream out)
		throws IOException {

		return span(in, out, false);
	}

	public String span(StackInputStream in)
		throws IOException {

		return span(in, null, false);
	}

	/**
	 * This method grabs all contiguous characters in the alphabet
	 * from the beginning of the string and returns them.
	 *
	 * @param source The source string.
	 * @return The string holding the characters matching the
	 * alphabet.
	 */

	public String span(String source) {
		StringBuffer result = new StringBuffer();

		// The scan stops at the first non-member; later members are not included.
		for (int i = 0; i < source.length(); i++) {
			char c = source.charAt(i);

			if (!contains(c))
				break;

			result.append(c);
		}

		return result.toString();
	}

	/**
	 * This method grabs all contiguous characters in the alphabet
	 * from the end of the StringBuffer and returns them, in reverse
	 * order. The extracted block will be removed from the original source.
	 *
	 * @param source The source string.
	 * @return The string holding characters from the end matching the
	 * alphabet.
	 */

	public String spanBackAndRemove(StringBuffer source) {
		if (source == null)
			return "";

		int source_length = source.length();
		if (source_length == 0)
			return "";

		StringBuffer result = new StringBuffer();

		// Characters are collected from the end backward, so the result is reversed: "ab12" with
		// digits gives "21".
		for (int i = source_length - 1; i >= 0; i--) {
			char c = source.charAt(i);

			if (!contains(c))
				break;

			result.append(c);
		}

		/* Cut the matched characters off the end of the source. */

		if (result.length() > 0)
			source.setLength(source_length - result.length());

		// Because exactly result.length() characters matched from the end, truncating by that
		// count removes only the matched suffix.
		return result.toString();
	}

	/**
	 * This is equivalent of {@link #span(StackInputStream,DataOutputStream)},
	 * except it does not extract the block as a string. Rather, it moves
	 * it directly to the output stream.
	 *
	 * @param in The input stack to be read from.
	 * @param out The output stream to store the extracted block.
	 * @return The first character read that is not in the alphabet, or
	 * -1 at the end of the input. That character is left in the stack.
	 * @throws IOException Errors related to the stacks.
	 */

	public int skip(StackInputStream in, OutputStream out)
		throws IOException {
		int code;

		// The stopping character is pushed back and also returned, so the caller can test it
		// without reading it again.
		for (code = in.read(); code != -1 && contains(code);
			code = in.read()) {
			if (out != null)
				out.write(code);
		};

		in.pushBack(code);
		return code;
	}

	public int skip(StackInputStream in)
		throws IOException {

		return skip(in, null);
	}

	/**
	 * This is a version of {@link #skip(StackInputStream,OutputStream)}
	 * that works with StringBuffers as input.
	 *
	 * @param in The StringBuffer to be read from. Characters will be
	 * consumed from the end of the buffer.
	 * @param out The output stream to store the extracted block.
	 * @return The first character read that is not in the alphabet, or
	 * -1 when the buffer was used up. That character is put back at the
	 * end of the buffer.
	 * @throws IOException Errors related to the stacks.
	 */

	public int skipBack(StringBuffer in, OutputStream out)
		throws IOException {

		int code;

		// Matching characters are removed from the end for good; only the one non-member that
		// stopped the loop is appended back.
		for (code = readFromEnd(in); code != -1 && contains(code);
			code = readFromEnd(in)) {
			if (out != null)
				out.write(code);
		};

		if (code != -1)
			in.append((char) code);
		return code;
	}

	public int skipBack(StringBuffer in)
		throws IOException {

		return skipBack(in, null);
	}

	/**
	 * This method removes the characters in the alphabet from the
	 * beginning of a string. It will stop at the first character out
	 * of the alphabet.
	 *
	 * @param source The string whose leading characters will be trimmed.
	 * @return The trimmed string. This is not the original string, so
	 * the original string remains unmodified.
	 */

	public String trimLeft(String source) {
		// If every character is a member, the whole string is trimmed and "" is returned.
		for (int i = 0; i < source.length(); i++) {
			if (!contains(source.charAt(i)))
				return source.substring(i);
		}

		return "";
	}

	/**
	 * This method removes the characters in the alphabet from the end
	 * of a string. It will stop at the first character out of the
	 * alphabet.
	 *
	 * @param source The string whose trailing characters will be trimmed.
	 * @return The trimmed string. This is not the original string, so
	 * the original string remains unmodified.
	 */

	public String trimRight(String source) {
		int source_length = source.length();

		if (source_length == 0)
			return source;

		// The index i is the last non-member, so substring(0, i + 1) keeps it.
		for (int i = source.length() - 1; i >= 0; i--) {
			if (!contains(source.charAt(i)))
				return source.substring(0, i + 1);
		}

		return "";
	}

	/**
	 * This method removes all characters that are in the alphabet
	 * from the beginning and end of a string. This is the same as
	 * the String method <CODE>trim()</CODE>, except it can be used
	 * to strip out other characters than spaces.
	 *
	 * @param source The string whose leading and trailing characters will
	 * be trimmed.
	 * @return The trimmed string. This is not the original string, so
	 * the original string remains unmodified.
	 */

	public String trim(String source) {
		int source_length = source.length();
		if (source_length == 0)
			return source;

		// Both indices start at 0, so a string made only of members gives end_index 0 and falls
		// through to "".
		int i, start_index = 0, end_index = 0;

		for (i = 0; i < source_length; i++) {
			if (!contains(source.charAt(i))) {
				start_index = i;
				break;
			}
		}

		for (i = source_length - 1; i >= 0; i--) {
			if (!contains(source.charAt(i))) {
				end_index = i + 1;
				break;
			}
		}

		// end_index can only be at most start_index when nothing outside the alphabet was found.
		if (end_index <= start_index)
			return "";

		return source.substring(start_index, end_index);
	}

	/**
	 * This method removes all characters in the alphabet from a string.
	 * This method goes through the whole string. The variant with a
	 * replacement character replaces them instead of removing them.
	 *
	 * @param source The string whose characters will be eliminated.
	 * @return The modified string.
	 */

	public String clean(String source) {
		StringBuffer result = new StringBuffer();
		int source_length = source.length();

		for (int i = 0; i < source_length; i++) {
			char c = source.charAt(i);

			if (!contains(c))
				result.append(c);
		}

		return result.toString();
	}

	/**
	 * Unlike clean(String), the length is preserved: each member is replaced one for one.
	 */
	public String clean(String source, char replacement) {
		StringBuffer result = new StringBuffer();
		int source_length = source.length();

		for (int i = 0; i < source_length; i++) {
			char c = source.charAt(i);

			if (contains(c))
				c = replacement;

			result.append(c);
		}

		return result.toString();
	}

	/**
	 * This method returns the leftmost position of a string where a character
	 * inside the alphabet is found.
	 *
	 * @param source The input string.
	 * @param offset Offset after which search will take place.
	 * @return The position in the string of the character. If not found,
	 * it will return -1.
	 */

	public int leftPos(String source, int offset) {
		int source_length = source.length();

		// An offset past the end returns -1; a negative offset throws from charAt.
		for (int i = offset; i < source_length; i++) {
			if (contains(source.charAt(i)))
				return i;
		}
		return -1;
	}

	public int leftPos(String source) {
		return leftPos(source, 0);
	}

	/**
	 * This method returns the rightmost position of a string where a character
	 * inside the alphabet is found.
	 *
	 * @param source The input string.
	 * @param offset Offset before which search will take place.
	 * @return The position in the string of the character. If not found,
	 * it will return -1.
	 */

	public int rightPos(String source, int offset) {
		// The offset must be less than source.length(), or charAt throws.
		for (int i = offset; i >= 0; i--) {
			if (contains(source.charAt(i)))
				return i;
		}
		return -1;
	}

	public int rightPos(String source) {
		// An empty string would otherwise start the search at -1; this returns -1 early.
		if (source.length() == 0)
			return -1;

		return rightPos(source, source.length() - 1);
	}

	/**
	 * This method returns a character and removes it from the end of a
	 * string.
	 *
	 * @param source The string whose last character will be fetched and
	 * deleted.
	 * @return The last character in the string, or -1 if it is empty.
	 */

	public static int readFromEnd(StringBuffer source) {
		int str_length = source.length();

		// -1 marks an empty buffer; no character in the 0 to 255 range can be confused with it.
		if (str_length <= 0)
			return -1;

		char c = source.charAt(str_length - 1);
		// setLength shortens the buffer in place, so the caller's StringBuffer loses its last
		// character.
		source.setLength(str_length - 1);
		return c;
	}
}
