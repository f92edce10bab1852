package jfr.list;

/**
 * The header of an intrusive doubly linked list of GenericLink elements. It is not synchronized;
 * callers guard every access themselves.
 */
public class GenericList {
	/**
	 * Both are null when the list is empty. Only GenericLink changes them and the count.
	 */
	GenericLink first = null, last = null;
	int number_of_elements = 0;

	/**
	 * Returns the first element, or null if the list is empty.
	 */
	public GenericLink getFirst() {
		return first;
	}

	public int getNumberOfElements() {
		return number_of_elements;
	}
}
