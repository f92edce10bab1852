package jfr.util;

/**
 * Unlike Integer, the value can change after construction. Nothing here synchronizes it.
 */
public class ModifiableInteger	{

	/**
	 * The field is public and mutable, so a caller can use the object as an out-parameter for a
	 * single int.
	 */
	public int value;

	public ModifiableInteger(int v) {
		value = v;
	}
}
