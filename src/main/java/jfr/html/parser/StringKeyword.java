/*
 * A KW_STRING token holding the literal string text as its descriptor.
 */
package jfr.html.parser;

public class StringKeyword extends Keyword {

//------------------------------------------------------------------------

	public StringKeyword(String inString) {
		super(KW_STRING, inString);
	}

//------------------------------------------------------------------------

public String toString() {
	// Adds the quotes back, so abc prints as "abc".
	return (new StringBuffer()).append('"').append(m_descriptor).append('"').toString();
}
}
