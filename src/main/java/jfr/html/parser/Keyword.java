/*
 * Maps the HTML parser's token kinds to their text and back through two static tables, filled once
 * when the class loads. createInstance upper-cases a string and looks up its kind, falling back to
 * KW_UNKNOWN while keeping the text. The int constructor goes the other way, reading its
 * descriptor from the reverse table.
 */
package jfr.html.parser;

import java.util.Hashtable;

//
// A token recognised by the HTML parser
//
public class Keyword {

/**
 * HTML kinds run consecutively from KW_A (1) to KW_VALUE (22). General tokens sit at fixed values
 * from 50 to 70, so adding HTML kinds past 49 would collide with KW_STRING.
 */
public static final int
    KW_NONE = -1,
    KW_UNKNOWN = 0,

    //
    // HTML-oriented tokens
    //
    KW_A = KW_UNKNOWN+1,
    KW_HREF = KW_A+1,
    KW_NAME = KW_HREF+1,
    KW_IMG = KW_NAME+1,
    KW_SRC = KW_IMG+1,
    KW_AREA = KW_SRC+1,
    KW_BODY = KW_AREA+1,
    KW_BACKGROUND = KW_BODY+1,
    KW_FRAME = KW_BACKGROUND+1,
    KW_BASE = KW_FRAME+1,
    KW_SCRIPT = KW_BASE+1,
    KW_END_SCRIPT = KW_SCRIPT+1,
    KW_LANGUAGE = KW_END_SCRIPT+1,
    KW_ONMOUSEOUT = KW_LANGUAGE+1,
    KW_ONMOUSEOVER = KW_ONMOUSEOUT+1,
    KW_ONMOUSEDOWN = KW_ONMOUSEOVER+1,
    KW_ONCLICK = KW_ONMOUSEDOWN+1,
    KW_ONCHANGE = KW_ONCLICK+1,
    KW_INPUT = KW_ONCHANGE+1,
    KW_SELECT = KW_INPUT+1,
    KW_OPTION = KW_SELECT+1,
    KW_VALUE = KW_OPTION+1,
    
    //
    // General tokens
    //
    KW_STRING = 50,
    KW_EQUALS = 60,
    KW_NUMSYMBOL = 61,
    KW_TAG_END = 62,
    KW_EOF = 70;


  //
  // static data
  //
  protected static Hashtable
	value_table = new Hashtable(),
	string_table = new Hashtable();


  //
  // Non-static member data
  //
  protected int m_kind;
  /**
   * Text form of the token. For createInstance it is the upper-cased input, even when the kind is
   * unknown.
   */
  protected String m_descriptor;


//------------------------------------------------------------------------

  //
  // Add an entry mapping a keyword string to its kind, and back
  //
  protected static void addHashEntry( String in_string, int in_value ) {
	Integer value_obj = new Integer(in_value);
	
	// hash both ways
	value_table.put(in_string, value_obj);
	// The reverse map lets Keyword(int) find a descriptor. A repeated string or value overwrites
	// the earlier entry.
	string_table.put(value_obj, in_string);
  }


//------------------------------------------------------------------------

	//
	// Set up tables
	//
	static {
		// HTML-oriented
		addHashEntry( "A", 					KW_A );
		addHashEntry( "HREF", 				KW_HREF );
		addHashEntry( "NAME", 				KW_NAME );
		addHashEntry( "IMG", 				KW_IMG );
		addHashEntry( "SRC", 				KW_SRC );
		addHashEntry( "AREA", 				KW_AREA );
		addHashEntry( "BODY", 				KW_BODY );
		addHashEntry( "BACKGROUND", 		KW_BACKGROUND );
		addHashEntry( "FRAME", 				KW_FRAME );
		addHashEntry( "BASE", 				KW_BASE );
		addHashEntry( "SCRIPT",				KW_SCRIPT	);
		// The closing tag is its own keyword with the slash included, so only text starting at the
		// slash matches it.
		addHashEntry( "/SCRIPT",			KW_END_SCRIPT	);
		addHashEntry( "LANGUAGE",			KW_LANGUAGE	);
		addHashEntry( "ONMOUSEOUT",			KW_ONMOUSEOUT	);
		addHashEntry( "ONMOUSEOVER",		KW_ONMOUSEOVER	);
		addHashEntry( "ONMOUSEDOWN",		KW_ONMOUSEDOWN	);
		addHashEntry( "ONCLICK",			KW_ONCLICK	);
		addHashEntry( "ONCHANGE",			KW_ONCHANGE	);
		addHashEntry( "INPUT",				KW_INPUT	);
		addHashEntry( "SELECT",				KW_SELECT	);
		addHashEntry( "OPTION",				KW_OPTION	);
		addHashEntry( "VALUE",				KW_VALUE	);
		
		// General
		addHashEntry( "\"a string\"", 		KW_STRING );
		addHashEntry( "=", 					KW_EQUALS );
		addHashEntry( "#", 					KW_NUMSYMBOL );
		addHashEntry( ">", 					KW_TAG_END );

		addHashEntry( "", 					KW_EOF );
	}
  
//------------------------------------------------------------------------

	//
	// One constructor for integer, other for string.
	//
	public Keyword(int in_kind) {
		m_kind = in_kind;
		m_descriptor = (String)string_table.get(new Integer(m_kind));

		// If missed, flag it
		if (m_descriptor==null) {
		  // Any kind absent from string_table, such as KW_NONE or KW_UNKNOWN, gets this
		  // placeholder.
		  m_descriptor = "???";
		}
	}


	/**
	 * The descriptor is taken as given, with no table lookup.
	 */
	public Keyword(int in_kind, String in_descriptor) {
		m_kind = in_kind;
		m_descriptor = in_descriptor;
	}


//------------------------------------------------------------------------

	public static Keyword createInstance(String inKeywordString) {
		// The input is upper-cased before lookup, so "href" gives KW_HREF (2), while "div" gives
		// KW_UNKNOWN with descriptor "DIV". A null argument throws NullPointerException.
		String upperKWString = inKeywordString.toUpperCase();
		Integer value_obj = (Integer)value_table.get(upperKWString);
		return new Keyword((value_obj==null ? KW_UNKNOWN : value_obj.intValue()), upperKWString);
	}
	
//------------------------------------------------------------------------

	public int getKind() { return m_kind; }

	public String toString() { return m_descriptor; }
}
