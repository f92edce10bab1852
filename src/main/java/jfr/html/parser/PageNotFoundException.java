package jfr.html.parser;

/**
 * A page could not be found; the message is the URL.
 */
public class PageNotFoundException extends Problem {

	/**
	 * The URL is passed on unchanged, so getMessage returns it.
	 */
	public PageNotFoundException(String message) {
		super(message);
	}
}
