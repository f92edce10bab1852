/*
 * Wraps one char in a public field that any holder can change.
 */
package jfr.util;

public class ModifiableCharacter	{

	public char value;

	public ModifiableCharacter() {
		// Starts at the character with code zero.
		value = (char) 0;
	}

	public ModifiableCharacter(char v) {
		value = v;
	}
}
