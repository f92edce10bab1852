package jfr.html.parser;

/**
 * The host of a URL is unknown; the message is the URL.
 */
public class HostNotFoundException extends Problem {

	/**
	 * The URL is passed on unchanged, so getMessage returns it.
	 */
	public HostNotFoundException(String message) {
		super(message);
	}
}
