package jfr.html.parser;

/**
 * The root of all problems a parser reports; the message is the URL concerned.
 */
public class Problem extends Exception {

	/**
	 * Subclasses pass the URL here, and getMessage returns it unchanged.
	 */
	public Problem(String message) {
		super(message);
	}
}
