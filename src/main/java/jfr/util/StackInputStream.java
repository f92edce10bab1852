package jfr.util;

import java.io.IOException;
import java.io.InputStream;

/**
 * This class is a wrapper around an InputStream, with the ability
 * to push back characters into an expandable stack, which
 * <CODE>java.io.PushbackInputStream</CODE> is not able to do.
 */

public class StackInputStream {
	protected InputStream in_stream;
	protected CharacterStack in_stack;

	public StackInputStream(InputStream in) {
		in_stream = in;
		in_stack = new CharacterStack();
	}

	/**
	 * Reads the next byte of data, from the stack if it holds any,
	 * otherwise from the input stream.
	 *
	 * @return The next byte of data, or <CODE>-1</CODE> if the end of the
	 * stream is reached.
	 * @see java.io.InputStream
	 */

	public int read()
		throws IOException {
		// Pushed-back characters are always read before any new byte from the underlying stream.
		if (!in_stack.empty())
			return in_stack.pop();

		return in_stream.read();
	}

	/**
	 * Peeks the next byte of data without consuming it. A byte read
	 * from the input stream is pushed into the stack.
	 *
	 * @return The next byte of data, or <CODE>-1</CODE> if the end of the
	 * stream is reached.
	 * @see java.io.InputStream
	 */

	public int peek()
		throws IOException {
		if (!in_stack.empty())
			return in_stack.peek();

		int value = in_stream.read();

		// A byte read only to peek goes onto the stack, so the next read() returns it; end of
		// input is not stored.
		if (value != -1)
			in_stack.push(value);

		return value;
	}

	/**
	 * Pushes a character back into the stack.
	 *
	 * @param value The byte to be pushed back.
	 */

	public void pushBack(int value) {
		// -1 means end of input, not a character, so it is never stored; pushing back an end
		// marker is a no-op.
		if (value == -1) return;
		in_stack.push(value);
	}

	/**
	 * Pushes a string back into the stack.
	 *
	 * @param str The string to be pushed back. It will appear in
	 * the stack in the same order as it appears in <CODE>str</CODE>,
	 * with the string's end pushed first, and the beginning last,
	 * so as to get popped off first.
	 */

	public void pushBack(String str) {
		// The string is pushed reversed, so reads return its characters in their original order.
		in_stack.push(str);
	}

	public void close() throws IOException {
		in_stream.close();
		// Both fields are nulled, so any later read, peek or pushBack throws NullPointerException.
		in_stream = null;
		in_stack = null;
	}
}
