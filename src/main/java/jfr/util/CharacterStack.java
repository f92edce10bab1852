package jfr.util;

/**
 * This class is a stack of characters, with the usual stack methods.
 */

public class CharacterStack {
	private StringBuffer buffer;

	public CharacterStack() {
		buffer = new StringBuffer();
	}

	/**
	 * Pushes a character into the stack, as long as it is not -1.
	 * This appends the character to the internal StringBuffer.
	 *
	 * @param c The character to be pushed into the stack. If it is
	 * -1, this method simply returns without doing anything.
	 */

	public void push(int c) {
		if (c == -1) return;

		// The top of the stack is the end of the buffer, so push and pop both work at the tail.
		buffer.append((char) c);
	}

	/**
	 * Pushes a string into the stack. If requested, the string is
	 * reversed before pushing it in, so that it will be popped in the
	 * same order in which it appears on the original string.
	 *
	 * @param s The string whose characters will be pushed into
	 * the stack.
	 * @param reverse Should we try to reverse the string or not.
	 * If the string's characters are pushed as-is, they will
	 * be popped reversed (e.g., "olleh").
	 */

	public void push(String s, boolean reverse) {
		if (s == null || s.length() == 0)
			return;

		// Reversing before appending makes the first character of s the top of the stack, so pops
		// return "hello" in order.
		if (reverse) {
			StringBuffer temp = new StringBuffer(s);
			temp.reverse();
			buffer.append(temp);
			return;
		}

		buffer.append(s);
	}

	/**
	 * Pushes a string into the stack. This method will reverse
	 * the string before pushing it in, so that it will be popped in
	 * the same order in which it appears in the string passed as
	 * parameter.
	 *
	 * @param s The string whose characters will be pushed into
	 * the stack.
	 */

	public void push(String s) {
		push(s, true);
	}

	/**
	 * Pops a character out of the stack. This works the same
	 * as {@link #peek} with respect to the return value and the
	 * stack having no characters.
	 *
	 * @return The character at the top of the stack. If the
	 * stack is empty, it will return -1. This method should
	 * never be used as a boolean method to test if the stack
	 * is empty. To do this, use {@link #empty} instead.
	 */

	public int pop() {
		int length = buffer.length();

		if (length == 0)
			return -1;

		// The char is widened to a non-negative int, so -1 can only mean that the stack is empty.
		int value = buffer.charAt(length - 1);
		buffer.setLength(length - 1);
		return value;
	}

	/**
	 * Peeks at what is the next character in the stack, without
	 * removing it.
	 *
	 * @return The character at the end of the stack. If the stack
	 * is empty, it will return -1. This method should never be used
	 * as a boolean method to test if the stack is empty.
	 * To do this, use {@link #empty} instead.
	 */

	public int peek() {
		int length = buffer.length();

		if (length == 0)
			return -1;

		return buffer.charAt(length - 1);
	}

	/**
	 * Returns true if the stack is empty.
	 *
	 * @return True if the buffer is completely empty.
	 */

	public boolean empty() {
		if (buffer.length() != 0)
			return false;

		return true;
	}
}
