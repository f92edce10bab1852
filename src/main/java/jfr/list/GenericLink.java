package jfr.list;

/**
 * An element of a GenericList. An element is in at most one list at a time; inserting it takes it
 * out of the list it was in.
 */
public class GenericLink {
	private GenericList header = null;
	private GenericLink previous = null, next = null;

	public void insertFirst(GenericList list) {
		// The old list's links and count are fixed before the element joins this one.
		remove();
		header = list;
		next = list.first;
		if (next != null)
			next.previous = this;
		else
			list.last = this;
		list.first = this;
		list.number_of_elements++;
	}

	public void insertLast(GenericList list) {
		remove();
		header = list;
		previous = list.last;
		if (previous != null)
			previous.next = this;
		else
			list.first = this;
		list.last = this;
		list.number_of_elements++;
	}

	/**
	 * Takes the element out of its list; an element in no list is left as it is.
	 */
	public void remove() {
		if (header == null)
			return;
		if (previous != null)
			previous.next = next;
		else
			header.first = next;
		if (next != null)
			next.previous = previous;
		else
			header.last = previous;
		header.number_of_elements--;
		header = null;
		// insertFirst sets only next and insertLast only previous, so both must be null before the
		// next insert.
		previous = next = null;
	}

	/**
	 * Returns the list the element is in, or null once it has been removed.
	 */
	public GenericList getHeader() {
		return header;
	}
}
