package jfr.html.parser;

/**
 * The server refused access to a page; the message is the URL.
 */
public class AuthorizationErr extends Problem {

	/**
	 * The URL is passed on unchanged, so getMessage returns it.
	 */
	public AuthorizationErr(String message) {
		super(message);
	}
}
