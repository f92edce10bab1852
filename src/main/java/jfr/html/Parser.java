package jfr.html;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.util.ArrayList;

import jfr.html.parser.AuthorizationErr;
import jfr.html.parser.HostNotFoundException;
import jfr.html.parser.Keyword;
import jfr.html.parser.PageNotFoundException;
import jfr.html.parser.Problem;
import jfr.html.parser.StringKeyword;
import jfr.list.GenericLink;
import jfr.pagesucker.Constants;
import jfr.util.Aborter;
import jfr.util.Alphabet;
import jfr.util.AlphabetException;
import jfr.util.FileAccessor;
import jfr.util.FileSet;
import jfr.util.ModifiableCharacter;
import jfr.util.ModifiableInteger;
import jfr.util.StackInputStream;
import jfr.util.StringUtils;
import jfr.util.UserAbortException;

public abstract class Parser extends GenericLink {
	public static final byte FILE_HTML = 1, FILE_RAM = 2, FILE_M3U = 3, FILE_DATA = 4, FILE_JAVASCRIPT_INCLUDE = 5;

	protected StackInputStream			m_input_stream;
	protected DataOutputStream			m_output_stream;
	
	/* Standard data */
	protected URL						page_url, base_url;
	protected String					referencing_url_string;
	protected String					page_default_names[];
	protected String					save_base_dir_string;
	protected File						save_file;
	protected FileSet					m_files_in_use;	
	protected Aborter					aborter;

	/* Tweaking stuff */
	protected int						input_buffer_size 						= 20 * 1024;
	protected int						output_buffer_size 						= 20 * 1024;
	protected int						m_recursion_level;

	/* Settings */
	protected byte	 					file_kind;
	protected boolean					save_page, parse_page, use_absolute_paths_in_ram_files, use_absolute_paths_in_m3u_files, dont_allow_gt_in_strings, accept_single_line_comments;
	protected int						thread_index;

	/***
		 Initialize the page-sucker with the contents of the specified
		 URL.
		 @param in_page_url URL which specifies the page to analyze. You can pass a file or a html page here. If successful, it will be fetched.
		 @param ref_url_string A string representing the URL of the page which references the page to parse. For display and debug purposes only.
		 @param default_names If the page specified by <in_page_url> cannot be found and its path ends with one of the names in <default_names>,
			that name is stripped off and a connection to the resulting directory URL is tried.
			If this fails too, then PageNotFoundException is thrown. You may pass null for this parameter.
		 @param save_dir Name of the directory where local copies of the page will be saved.
			An internal directory structure will ensure that the files reside in the same position relatively to the
			root directory of the server the file is retrieved from.
		 @param in_file_kind Constant denoting the file kind / file format of the parsed page / URL:
		 <ul>
		 <li>
		 Parser.FILE_HTML: An HTML file
		 <li>
		 Parser.FILE_RAM: A RAM file (real player ressource file)
		 <li>
		 Parser.FILE_M3U: A .m3u file (winamp play list)
		 <li>
		 Parser.FILE_DATA: An arbitrary file
		 </ul>
		 @param in_use_absolute_paths_in_ram_files If true, create absolute paths in .ram files,
			otherwise, use relative paths
		 @param in_use_absolute_paths_in_m3u_files If true, create absolute paths in .m3u files,
			otherwise, use relative paths
		 @param existing_file_strategy Specifies if file is to be overwritten, renamed or ignored. Must be constructed before calling this,
		 and is overwritten on exit.
		  @param files_in_use All files which are being parsed for this page will be put into this set.
		  @param the_aborter A flag indicating whether the user has clicked the abort button. If this object is non-null, the parser will regulary query this, and if the user has clicked abort, stop parsing and throw a UserAbortException.
		  @param in_recursion_level how often has a Parser object been created when following a list of hrefs, iframes and so forth. May be zero.
		  @param in_dont_allow_gt_in_strings If true, does not allow quoted strings which have a '>' inside (reasonable for html pages, but can be wrong for script tags)
		  @param in_accept_single_line_comments If true, a comment which is not terminated ends at the end of its first line.
	***/
	public Parser(URL			in_page_url,
						  String		ref_url_string,
						  String		default_names[],
						  String		save_dir,
						  byte			in_file_kind,
						  boolean 		in_use_absolute_paths_in_ram_files,
						  boolean 		in_use_absolute_paths_in_m3u_files,
						  ModifiableInteger	existing_file_strategy,
						  FileSet		files_in_use,
						  Aborter		the_aborter,
						  int 			in_recursion_level,
						  boolean		in_dont_allow_gt_in_strings,
						  boolean		in_accept_single_line_comments
						  ) throws IOException, Problem {
	
		page_url = in_page_url;
		base_url = page_url;
		referencing_url_string = (ref_url_string != null ? ref_url_string : "<none>");
		page_default_names = default_names;
		save_base_dir_string = save_dir;
		parse_page = (in_file_kind == FILE_HTML || in_file_kind == FILE_RAM || in_file_kind == FILE_M3U);
		file_kind = in_file_kind;
		use_absolute_paths_in_ram_files = in_use_absolute_paths_in_ram_files;
		use_absolute_paths_in_m3u_files = in_use_absolute_paths_in_m3u_files;
		aborter = the_aborter;
		m_files_in_use = files_in_use;
		m_recursion_level = in_recursion_level;
		dont_allow_gt_in_strings = in_dont_allow_gt_in_strings;
		accept_single_line_comments = in_accept_single_line_comments;
		
		thread_index = -1;

		// The following is meaningless if there's no directory specified to save anything to
		if(save_base_dir_string != null) {
			
			// Determine path where the file will be stored on the local disc
			String filename = removeDotSegments(getURLString(getPageURL(), false, true, false, false));
					
				// Determine path relative to root of where to save the local file
				String hostname = getPageURL().getHost();
				int port = getPageURL().getPort();
			
				if (hostname != null && hostname.length() != 0)  {
					if (port != -1) {
						hostname += "_";
						hostname += String.valueOf(port);
					}
					if(filename.length() == 0 || filename.charAt(0) != '/') 
						filename = hostname + "/" + filename;
					else
						filename = hostname + filename;
				} else { /* If this is a local file and filename is absolute (e.g. /root/file.html), remove slash */
					// A lone "/" is left as it is and becomes "/index.html" below.
					if(filename.length() > 1 && filename.charAt(0) == '/') filename = filename.substring(1);
				}
				// Joining the host can produce new dot segments to resolve, and ".." can never
				// climb above the host directory.
				filename = removeDotSegments(filename);
			
				// If the last character is a "/", add "index.html"
				if(filename.endsWith("/")) filename += "index.html";
			
				// Replace characters equal to the system separator before the unix separators are changed to it
				if(File.separatorChar != '/') 
					filename = alphabet_separator.clean(filename, 'x');
			
				filename = filename.replace('/', File.separatorChar);
			
				// Adapt the relative path to the local file system
				File file = file_accessor.adaptFileSpecToLocalSystem(new File(filename));

				// Add <save_dir> to create local file name.
				// Use m_files_in_use to detect whether file is already in use during this parsing session.
				// This file spec will be used to save the contents of the local file.
				save_file = file_accessor.createFile(
								new File(
							    	save_base_dir_string,
								    file.getPath()
							    ),
							    existing_file_strategy,
								files_in_use
								);

				// Finally, determine whether the page is to be saved
				save_page = existing_file_strategy.value == Constants.EXISTING_FILE_OVERWRITE;
		} else {
		// No save directory specified: Prepare for not saving the file
			save_file = null;
			// Without a save directory the strategy is set to EXISTING_FILE_REUSE as its result, so callers see the
			// file as not saved.
			existing_file_strategy.value = Constants.EXISTING_FILE_REUSE;
			save_page = false;
		}
	} 
	
	// Resolves "." and ".." segments of a '/'-separated path; ".." never goes above the start of the path.
	private static String removeDotSegments(String path) {
		boolean leading = path.startsWith("/");
		String parts[] = path.split("/");
		String last = parts.length > 0 ? parts[parts.length - 1] : "";
		// A path ending in "." or ".." names a directory, so the result keeps a trailing slash:
		// "a/b/.." gives "a/".
		boolean trailing = path.endsWith("/") || last.equals(".") || last.equals("..");
		ArrayList<String> segments = new ArrayList<String>();
		for(int i=0; i<parts.length; ++i) {
			String part = parts[i];
			if(part.length() == 0 || part.equals(".")) continue;
			if(part.equals("..")) {
				// A ".." at the start is dropped instead of climbing, so "../x" gives "x" and a
				// saved file stays inside the save directory.
				if(!segments.isEmpty()) segments.remove(segments.size() - 1);
				continue;
			}
			segments.add(part);
		}
		// A path that reduces to nothing is "/" if it was rooted or named a directory, and ""
		// otherwise.
		if(segments.isEmpty()) return (leading || trailing) ? "/" : "";
		StringBuffer result = new StringBuffer();
		if(leading) result.append('/');
		for(int i=0; i<segments.size(); ++i) {
			if(i > 0) result.append('/');
			result.append(segments.get(i));
		}
		if(trailing) result.append('/');
		return result.toString();
	}

	public void setThreadIndex(int index) { thread_index = index; }

	/*** 
		 Returns the File object which represents the save
		 location for this document, or null if the page is not saved.
	 ***/
	public File getSaveFile() { return save_file; }

	/*** 
		 Returns whether the page will be saved.
	 ***/
	public boolean getSavePageFlag() { return save_page; }

	/***
		 Upon construction returns whether page is parsed or not.
	***/
	public boolean getParsePageFlag() { return parse_page; }
	
	/***
		 Upon construction returns the file kind: same value as in_file_kind upon construction.
	***/
	public byte getFileKind() { return file_kind; }

	// Return URL of the current page
	public URL getPageURL() { return page_url; }

	/*** 
		 Return base URL of the current page. 
			Initially this is the page URL; subclasses may change it, e.g. for a <base> tag.
	 ***/
	public URL getBaseURL() { return base_url; }
	
	/***
	     Return a string representation of the URL which references the page to parse
	***/
	public String getReferencingURLString() { return referencing_url_string; }
	
	/***
	     Return the recursion level passed upon construction.
	***/
	public int getRecursionLevel() { return m_recursion_level; }
	/***
		 An action completely depending on a HTML tag occured.
		 This method must be implemented.
		 @param in_kw Keyword which determines what tag occured.
		 It is always != null.
		 Look at the constants defined in "Keyword" for a numeric constant
		 identifying the tag type.
	 ***/
	protected abstract void tagAction(Keyword in_kw) throws IOException, UserAbortException;
	
	/***
		 A file has been embedded (such as by the src= attribute) which is either a subpage (such as an <iframe>) or not (such an a <img>). This file is not automatically saved.
		 This method must be implemented.
		 @param reference Relative or absolute URL of the file to process. A relative URL is relative to the base URL of this page.
		 @param is_subpage If true, the reference is for an embedded subpage, otherwise it is for a normal file
	***/
	protected abstract void handleLink(String reference, boolean is_subpage) throws IOException;

	// Display status
	protected void displayStatus(String status, char type) {}
				
	// Called when opening an URL connection. Here you may set additional request properties. 
	protected void setConnectionRequestProperties(URL url, URLConnection connection) {}
	
	/*** 
		 Conducts the parsing.
	 ***/
	public void parseDoc() throws HostNotFoundException, PageNotFoundException, AuthorizationErr, Problem, IOException, UserAbortException {
		InputStream		page_stream = null;
		URLConnection   page_connection = null;
		FileOutputStream fos = null;
		BufferedOutputStream bos = null;
		int page_content_length = -1;

		try {
			String url_path = getPageURL().getFile();
			try {
				page_connection = openURLConnection(getPageURL());
				page_stream = page_connection.getInputStream();
			}
			catch(FileNotFoundException e) { /* Handled below by trying the default names */ }
			catch(UnknownHostException e) {
				throw new HostNotFoundException(getPageURL().toString());
			}
			
			// A null stream here means the first open failed with FileNotFoundException; a retry
			// is made only when the path ends in "/" plus one of the default names.
			if(page_stream == null) {
				if(page_default_names != null) {
					int used_default_name_index = -1;
					
					for(int i=0; i<page_default_names.length; ++i) {
						if(url_path.endsWith("/" + page_default_names[i])) {
							used_default_name_index = i;
							break;
						}
					}

					if(used_default_name_index == -1) {
						throw(new PageNotFoundException(getPageURL().toString()));
					} else {
						/* Strip off the actual page name. This is a final directory then */
						url_path = url_path.substring(0, url_path.length() - page_default_names[used_default_name_index].length());
						/* Make a new page URL, then get new input stream */
						page_url = base_url = new URL(getPageURL(), url_path);
						try {
							page_connection = openURLConnection(getPageURL());
							page_stream = page_connection.getInputStream();
						} catch(FileNotFoundException e) {
							throw(new PageNotFoundException(getPageURL().toString()));
						}
					}
				} else {
					throw(new PageNotFoundException(getPageURL().toString()));
				}
			}
		
				// The content length may be -1 when unknown; the comparison below then keeps
				// progress from being shown, so there is no division by a negative length.
				page_content_length = page_connection.getContentLength();

			/* Buffered output stream: On exit, it will be closed by "finally".  Bytes only appear here if we're saving a page locally. */
			if(save_page) {
				fos = new FileOutputStream(save_file);
				bos = new BufferedOutputStream(fos, output_buffer_size);
				m_output_stream = new DataOutputStream(bos);
			} else m_output_stream = null;

				if(!parse_page) {
					/* The page is not parsed, so just copy it to the output stream if it is saved */
						if(m_output_stream != null) {
							int size;
							byte buffer[] = new byte[input_buffer_size];
							// Number of bytes fetched so far
							long fraction_counter = 0;
							int percentage;
							String url_string = getPageURL().toString();
							
							while((size=page_stream.read(buffer)) != -1) {
								m_output_stream.write(buffer, 0, size);

								// Progress is counted only while below the reported length, so
								// percentages stop at or just above 100 when more bytes arrive
								// than announced.
								if(fraction_counter < page_content_length) {
									fraction_counter += size;
									percentage = (int)((fraction_counter * 100) / page_content_length);
									displayStatus("Downloading \"" + url_string + "\" (" + String.valueOf(percentage) + "%)", Constants.THREAD_STATUS_DOWNLOADING);
								}

								if(aborter != null && aborter.abortRequested()) throw(new UserAbortException());
							}	
						}
				}				
				else {
					m_input_stream = new StackInputStream(new BufferedInputStream(page_stream, input_buffer_size));

					// List files are copied as is to the output, while each non-comment token is
					// passed to handleLink, which writes the link itself.
					if(file_kind == FILE_RAM || file_kind == FILE_M3U) {
						String url_string = null;
						boolean not_finished = true;
						
						// Lines starting with ';' are comments, every other token is a link
						while(not_finished && alphabet_control_or_space.skip(m_input_stream, m_output_stream) != -1) {
							if(m_input_stream.peek() == ';')
								not_finished = (alphabet_not_eol.skip(m_input_stream, m_output_stream) != -1);
							else {
								url_string = alphabet_not_control_or_space.span(m_input_stream);
								handleLink(url_string, false);
							}
						}
					} else {
						/* Jump to <, skip <, parse the tag */
						while(alphabet_not_tag_start.skip(m_input_stream, m_output_stream) != -1) {
								// The '<' is consumed but not written; parseTag writes it back
								// together with the tag.
								if(m_input_stream.read() == -1)
									break;
								parseTag();
							if(aborter != null && aborter.abortRequested()) throw(new UserAbortException());
						}
					}
				}
		}
		finally {
				// Closing the StackInputStream also closes the wrapped page stream, so the page
				// stream is closed directly only when no wrapper was made.
				if(m_input_stream != null) {
						m_input_stream.close();
						m_input_stream = null;
						page_stream = null;
					} else if(page_stream != null) {
						page_stream.close();
						page_stream = null;
					}
			
				if(m_output_stream != null) {
					m_output_stream.flush();
					m_output_stream.close();
					m_output_stream = null;
				}

				// The saved file is taken out of the in-use set even when parsing fails, so later
				// parsers in the same session can reuse that name.
				if(save_page) m_files_in_use.remove(save_file);
		}
	}

	/***
		 Parses a html tag, writing it to the output stream if the page
		 is saved, and calling tagAction for it.
		 The input stream is expected directly after the "<" character.
		 If the end of the stream occurs (end of doc too early),
		 no further actions are taken.
	***/
	protected void parseTag() throws IOException, UserAbortException {		
		// Comments are handled before keyword lookup so that tags inside "<!-- -->" are written
		// unchanged and not acted on.
		if(parseCommentTag()) return;
		
		Keyword kw = getKeyword(false);
		
		
		switch(kw.getKind()) {
			// KW_TAG_END is taken to be a bare ">" following "<", written back unchanged without
			// calling tagAction.
			case Keyword.KW_TAG_END: // This must be "<>" which is a valid tag in Java scripts
				if(m_output_stream != null) m_output_stream.writeBytes("<>");
				break;
			case Keyword.KW_EOF: // EOF
				if(m_output_stream != null) m_output_stream.writeByte('<'); // write unmodified
				break;
			default:
				if(m_output_stream != null) m_output_stream.writeBytes('<' + kw.toString());
				tagAction(kw);
				break;
		}
	}

	private boolean parseCommentTag() throws IOException, UserAbortException {
		return parseCommentTag(m_output_stream);
	}
	
	private boolean parseCommentTag(DataOutputStream in_output) throws IOException, UserAbortException {
		// The '!' is consumed and put back with the next two characters if they are not "--", so
		// "<!DOCTYPE" still reaches keyword parsing.
		if((char)m_input_stream.peek() == '!') {
			if(m_input_stream.read() == -1) return false;
		
			int c1 = m_input_stream.read(), c2 = m_input_stream.read();

			if(c1 == '-' && c2 == '-') {
				// We've found a <!-- tag. It runs up to --> or, if it is not terminated
				// and single line comments are accepted, to the end of its first line.

				// Write opening tag unmodified
				if(in_output != null) in_output.writeBytes("<!--");
				
				StringBuffer comment_buffer = new StringBuffer();
				
				while(true) {
					c1 = m_input_stream.read();

					// Only a '-' followed by "->" closes the comment; otherwise the '-' is kept
					// and the two characters read ahead are pushed back so that "--->" is still
					// found.
					if(c1 == '-') {
						c2 = m_input_stream.read();
						
						int c3 = m_input_stream.read();

						if(c1 != '-' || c2 != '-' || c3 != '>') {
							comment_buffer.append((char)c1);
							m_input_stream.pushBack(c3);
							m_input_stream.pushBack(c2);
						}
						else {
							// Write comment
							if(in_output != null) {
								in_output.writeBytes(comment_buffer.toString());
								// Write closing tag unmodified
								in_output.writeBytes("-->");
							}
							
							break;
						}
					}
					else {
						// At end of stream an unterminated comment either is written as it stands,
						// or, with single line comments, ends after its first line and the rest is
						// pushed back to be parsed as normal input.
						if(c1 == -1) {
							if(!accept_single_line_comments) {
								// In this case, write tag unmodified
								if(in_output != null) in_output.writeBytes(comment_buffer.toString());
								break;
							}
							String comment = comment_buffer.toString();
							// Retrieve text up to first newline and insert it into the output. Add a terminator.
							String first_line = Constants.alphabet_not_CR_or_LF.span(comment);
							if(in_output != null) {
								in_output.writeBytes(first_line);
								in_output.writeBytes("-->");
							}
							
							int first_line_length = first_line.length();
							if(first_line_length < comment.length()) {
								// Pass the rest after the first line back to the input
								m_input_stream.pushBack(comment.substring(first_line_length));
							}
							break;
						}
						comment_buffer.append((char)c1);
						if(aborter != null && aborter.abortRequested()) throw(new UserAbortException());
					}
				}
	
				return true;
			}
			// Pushed back in reverse order, so "!" is read first again, then c1 and c2.
			m_input_stream.pushBack(c2);
			m_input_stream.pushBack(c1);
			m_input_stream.pushBack('!');
		}
		return false;
	}
	
	// Skips to the end of the current tag, optionally writing the skipped data to the output. When getKeyword() is called after the skip, it will return the token immediately following the tag.
	protected void skipToEndOfTag(boolean in_write_to_output) throws IOException {
		skipToEndOfTag(in_write_to_output ? m_output_stream : null);
	}
	
	protected void skipToEndOfTag(DataOutputStream in_output) throws IOException {
		while(true) {
			// Quoted strings are skipped as a whole so a '>' inside them does not end the tag,
			// unless the alphabet without '>' is used.
			if(alphabet_not_tag_end_or_quotes.skip(m_input_stream, in_output) == -1) break;
				
				if((char)m_input_stream.peek() == '>') {
					m_input_stream.read();
					if(in_output != null) in_output.write('>');
					break;
				} else { // We don't stop at the end of a quoted part but ignore it.
					m_input_stream.read();					
					if(in_output != null) in_output.write('\"');
					
					Alphabet alpha = dont_allow_gt_in_strings ? alphabet_string_wo_gt : alphabet_string;
					
					if(alpha.skip(m_input_stream, in_output) == -1) break; // Skip string contents up to next ending "
					
					char c = (char)m_input_stream.read();
					
					if(in_output != null) in_output.writeByte(c);
					
					// With dont_allow_gt_in_strings a '>' stops the string, and that '>' also
					// closes the tag.
					if(c == '>') break; // A > ending the string contents also ends the tag
				}
		}
	}
	
	/***
		 Reads and returns the next token in the stream.
		 If there's no more token a keyword of kind KW_EOF is returned.
		 Whitespaces are skipped BEFORE reading the token.
		 @param write_to_output Whether to write keywords, whitespace and non-keyword garbage to the output stream.
	***/
	protected Keyword getKeyword(boolean write_to_output) throws IOException {
		return getKeyword(write_to_output, true);
	}
	
	/***
		 Reads and returns the next token in the stream.
		 If there's no more token a keyword of kind KW_EOF is returned.
		 Whitespaces are skipped BEFORE reading the token.
		 @param write_to_output Whether to write superfluous white space and garbage to the output stream.
		 @param also_output_keywords Whether to also output keywords found. If false, the keyword will not be written to the stream even if write_to_output is true
	***/
	protected Keyword getKeyword(boolean write_to_output, boolean also_output_keywords) throws IOException {
		DataOutputStream out_stream_garbage = write_to_output ? m_output_stream : null, 
						out_stream_kw = also_output_keywords ? out_stream_garbage : null;

		
		// End of stream gives kind KW_EOF, which every caller treats as EOF.
		if(alphabet_whitespace.skip(m_input_stream, out_stream_garbage) == -1) return new Keyword(Keyword.KW_EOF);

		char c = (char)m_input_stream.peek();

		switch(c) {
			case '"':
				m_input_stream.read();
				// The closing quote is read but never written; the StringKeyword text is what
				// appears in the output.
				Keyword kw = new StringKeyword(alphabet_string.span(m_input_stream, null));
				m_input_stream.read(); /* read next " */
				
				if(out_stream_kw != null) out_stream_kw.writeBytes(kw.toString());
				return kw;
			default:
				
				/* Skip characters which cannot be part of a keyword */
				if(!alphabet_keyword.contains(c)) c = (char)alphabet_not_keyword.skip(m_input_stream, out_stream_garbage);
				
				String keyword_string = alphabet_keyword.span(m_input_stream, out_stream_kw);
				return Keyword.createInstance(keyword_string);
			// These labels follow default, but Java still dispatches '#', '>' and '=' here; they
			// are single character keywords.
			case '#':
			case '>':
			case '=':
				m_input_stream.read();
				if(out_stream_kw != null) out_stream_kw.write(c);
				return Keyword.createInstance(String.valueOf(c));
		}
	}
    
    /***
        Searches for a pair of consecutive keywords in this tag.
        This is needed e.g. for handling "HTTP-EQUIV="CONTENT-TYPE"".
        @param write_to_output Whether to write superfluous white space and garbage to the output stream.
        @param first_kw_kind Keyword kind of the first part, e.g. HTTP-EQUIV.
        @param second_kw_kind Keyword kind of the second part, e.g. CONTENT-TYPE.
        @return first_kw_kind if the pair was found or -1 if tag end found or no keyword pair has been found
	***/
	 protected int findKeywordPairsInTag(boolean write_to_output, int first_kw_kind, int second_kw_kind) throws IOException {
		 return findKeywordPairsInTag(write_to_output, first_kw_kind, second_kw_kind, true);	 
	}
	
	/***
        Searches for a pair of consecutive keywords in this tag.
        This is needed e.g. for handling "HTTP-EQUIV="CONTENT-TYPE"".
        @param write_to_output Whether to write superfluous white space and garbage to the output stream.
        @param first_kw_kind Keyword kind of the first part, e.g. HTTP-EQUIV.
        @param second_kw_kind Keyword kind of the second part, e.g. CONTENT-TYPE.
        @param also_output_found_kw Whether to also output keywords found. If false, the keyword will not be written to the stream even if write_to_output is true
        @return first_kw_kind if the pair was found or -1 if tag end found or no keyword pair has been found
 	***/
	 protected int findKeywordPairsInTag(boolean write_to_output, int first_kw_kind, int second_kw_kind, boolean also_output_found_kw) throws IOException {
		int keywords[] = new int[2];
		
		keywords[0] = first_kw_kind;
		keywords[1] = second_kw_kind;

		return findKeywordPairsInTag(write_to_output, keywords, also_output_found_kw);
	 }

	 /***
        Searches for keyword pairs in this tag and returns the first keyword kind of the pair found or -1.
        @param write_to_output Whether to write superfluous white space and garbage to the output stream.
        @param keywords Keyword kinds to search. Each pair consists of two parts: keywords[2 * n] is the first part, e.g. HTTP-EQUIV,
            keywords[2 * n + 1] the second part, e.g. CONTENT-TYPE.
        @return the keyword kind keywords[2 * n] of the pair found first or -1 if tag end found or no keyword pair has been found
	***/
	 protected int findKeywordPairsInTag(boolean write_to_output, int[] keywords) throws IOException {
		 return findKeywordPairsInTag(write_to_output, keywords, true);
	 }

	 /***
        Searches for keyword pairs in this tag and returns the first keyword kind of the pair found or -1.
        @param write_to_output Whether to write superfluous white space and garbage to the output stream.
        @param keywords Keyword kinds to search. Each pair consists of two parts: keywords[2 * n] is the first part, e.g. HTTP-EQUIV,
            keywords[2 * n + 1] the second part, e.g. CONTENT-TYPE.
        @param also_output_found_kw Whether to output keywords as they are read. If false and write_to_output is true, only keywords not belonging to a found pair are written.
        @return the keyword kind keywords[2 * n] of the pair found first or -1 if tag end found or no keyword pair has been found
	***/
	 protected int findKeywordPairsInTag(boolean write_to_output, int[] keywords, boolean also_output_found_kw) throws IOException {
		int kw_pairs = keywords.length / 2;
		// When found keywords are not echoed while reading, the ones that turn out not to belong
		// to a matched pair are written back here so the output still holds the tag.
		boolean output_undesired_kw = (write_to_output && !also_output_found_kw && (m_output_stream != null));
		Keyword first_kw, second_kw;
		
		if(kw_pairs == 0) return -1;
		
		for(;;) {
			first_kw = getKeyword(write_to_output, also_output_found_kw);
			int first_kw_kind = first_kw.getKind();

			// KW_TAG_END and KW_EOF end the search at the tag end or end of stream; the search never goes
			// past the current tag.
			if(first_kw_kind == Keyword.KW_EOF || first_kw_kind == Keyword.KW_TAG_END) {
				if(output_undesired_kw) m_output_stream.writeBytes(first_kw.toString());
				return -1;
			}
			
			do {
				second_kw = getKeyword(write_to_output, also_output_found_kw);
				int second_kw_kind = second_kw.getKind();

				if(second_kw_kind == Keyword.KW_EOF || second_kw_kind == Keyword.KW_TAG_END) {
					if(output_undesired_kw) {
						m_output_stream.writeBytes(first_kw.toString());
						m_output_stream.writeBytes(second_kw.toString());
					}
					return -1;
				}

				for(int i=0; i<kw_pairs; ++i) {
					if(first_kw_kind == keywords[2 * i] && second_kw_kind == keywords[2 * i + 1]) {
						return first_kw_kind;
					}
				}
				
				if(output_undesired_kw) m_output_stream.writeBytes(first_kw.toString());
				// The second keyword becomes the first of the next candidate pair, so overlapping
				// pairs like "A B C" can match "B C".
				first_kw = second_kw;
				first_kw_kind = second_kw_kind;
			} while(true);
		}
	}
	 
	 /***
		Examines (and skips) the next string in the input stream which can be double quoted, single quoted or unquoted.
	 	@param out_quote_char <i>Output parameter</i> containing the quote character used to parenthesize the returned string. For an unquoted string, the value will be " (default). If not equal to null, must be constructed upon entry, return value is assigned.
	***/
	protected String getString(ModifiableCharacter out_quote_char) throws IOException {
		Alphabet alpha;
		String result;
		char quote_char;
		
		// Leading whitespace before the value is copied to the output, while the quoted value
		// itself is not written and the caller rewrites it.
		alphabet_whitespace.skip(m_input_stream, m_output_stream); // skip leading whitespace if necessary
		if((char)m_input_stream.peek() == '\"') {
			alpha = dont_allow_gt_in_strings ? alphabet_string_wo_gt : alphabet_string;
			quote_char = '\"';

			m_input_stream.read();
			
			if(out_quote_char != null) out_quote_char.value = '\"';
		} else if((char)m_input_stream.peek() == '\'') {
			alpha = dont_allow_gt_in_strings ? alphabet_singlequote_string_wo_gt : alphabet_singlequote_string;
			quote_char = '\'';

			m_input_stream.read();
			
			if(out_quote_char != null) out_quote_char.value = '\'';
		} else { // Unquoted string: read up to the tag end or whitespace
			if(out_quote_char != null) out_quote_char.value = '\"';
			// An unquoted value ends at whitespace or '>', and the reported quote is '"' so the
			// caller writes it back quoted.
			return alphabet_not_tag_end_or_whitespace.span(m_input_stream, null);
		}
		// Skip leading white space inside the quotes
		alphabet_whitespace.skip(m_input_stream, m_output_stream);

		
		result = alpha.span(m_input_stream, null); // Note: Trailing whitespace is included

		// The closing quote is consumed only if present; a string cut short by '>' or end of
		// stream leaves that character in the input.
		if(m_input_stream.peek() == quote_char) m_input_stream.read();

		result = alphabet_whitespace.trimRight(result); // Strip trailing whitespace. Leading white space has been handled before.

		return result;
	 }

	 /***
		 See {@link  jfr.html.Parser#getString(ModifiableCharacter) getString(out_quote_char)}. out_quote_char = null.
	 ***/
		protected String getString() throws IOException {
			return getString(null);
		}

	 /***
		Finds the next html tag of the given kind and proceeds directly after its keyword.
		Each tag start HAS TO begin with a "<" character.
		@param in_tag_type Tag kind of the HTML tag to find.
		@return The data skipped before the tag if the tag was found and null otherwise.
	***/
	protected String findTag(int in_tag_type) throws IOException, UserAbortException {
		int tag_types[] = {in_tag_type};
		ByteArrayOutputStream bos = new ByteArrayOutputStream(100); // Should be large enough, otherwise the buffer will be enlarged
		
		if(findTag(tag_types, bos) == -1) return null;
		return bos.toString();
	}

	/***
		Finds the next html tag of one of the given kinds and proceeds directly after its keyword.
		Each tag start HAS TO begin with a "<" character.
		@param in_tag_types Array of tag kinds of the HTML tag to find.
		@return	The tag kind that was found or -1 if end of stream was reached.
	***/
	protected int findTag(int in_tag_types[]) throws IOException, UserAbortException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream(100); // Should be large enough, otherwise the buffer will be enlarged
		return findTag(in_tag_types, bos);
	}		

	/**
		@param out_skipped_data_stream A stream to which all skipped
			data (whitespace and other tags) is written. If the end of the stream is reached,
			the skipped data is pushed back to the input.
		@see jfr.html.Parser#findTag(int[])
	***/
	protected int findTag(int in_tag_types[], ByteArrayOutputStream out_skipped_data_stream) throws IOException, UserAbortException {
		DataOutputStream skipped_data_stream = new DataOutputStream(out_skipped_data_stream);

		for(;;) {
			if(alphabet_not_tag_start.skip(m_input_stream, skipped_data_stream) == -1) {
				// On end of stream all skipped data goes back to the input, so a failed search
				// leaves the stream as it was.
				m_input_stream.pushBack(out_skipped_data_stream.toString());
				return -1; // EOF
			}
			m_input_stream.read(); // Skip "<"

			if(parseCommentTag(skipped_data_stream)) continue; // Ignore matches in comment tags and write them to the skipped data
			
			Keyword kw = getKeyword(false); // Don't write superfluous white space
			int kind = kw.getKind();
						
			switch(kind) {
				case Keyword.KW_TAG_END: // This must be "<>" for example used in java script
					skipped_data_stream.writeBytes("<>");
					break;
				case Keyword.KW_EOF: // EOF
					skipped_data_stream.writeByte('<'); // write unmodified
					break;				
				default:
					for(int i=0; i<in_tag_types.length; ++i) {
						// A match returns with the stream just after the tag keyword; the skipped
						// data before it stays in the buffer for the caller.
						if(kind == in_tag_types[i]) return kind;
					}
	
					// Keyword is not one of the requested types
					skipped_data_stream.writeByte('<'); // write unmodified
					skipped_data_stream.writeBytes(kw.toString());
					skipToEndOfTag(skipped_data_stream); // Skip it
					break;}
		}
	}

	
	// Writes the URL of a local file, as a relative path or, for .ram and .m3u files if configured, as an absolute one.
	 public void writeLocalURL(File file, String reference, char quote_char) throws IOException {
		if(m_output_stream == null) return;
		
		if(file_kind == FILE_HTML)
			m_output_stream.writeByte(quote_char);
		
		// Absolute file URLs are used only in .ram and .m3u files when configured; HTML always
		// gets a path relative to the saved page.
		if((file_kind == FILE_RAM && use_absolute_paths_in_ram_files) || (file_kind == FILE_M3U && use_absolute_paths_in_m3u_files)) {
			// We're using absolute pathes. Append file:// according to the standard and
			// append the absolute file path. Backslashes are not legal in URLs,
			// so transform them into slashes
			String path = file.getAbsolutePath().replace(File.separatorChar, '/');
			
			m_output_stream.writeBytes("file://" + StringUtils.encodeURLCharacters(path));
		} else {
			String path = getRelativeFilePath(file, save_file);
			m_output_stream.writeBytes(StringUtils.encodeURLCharacters(path));
		}
		
		// Only HTML gets quotes and the "#reference" part; list files hold bare URLs.
		if(file_kind == FILE_HTML) {
			if(reference != null) m_output_stream.writeBytes('#' + reference);
			m_output_stream.writeByte(quote_char);
		}
	}

	/***
		 Write an URL to the output stream. The closing quote is only added
		 if close_string is true, e.g. to be able to add index.html to it.
	***/	
	public void writeURL(String url_string, char quote_char, boolean close_string) throws IOException {
		if(m_output_stream == null) return;

		if(file_kind == FILE_HTML) m_output_stream.writeByte(quote_char);
		m_output_stream.writeBytes(url_string);
		if(close_string && file_kind == FILE_HTML) m_output_stream.writeByte(quote_char);
	}

	public void writeURL(String url_string, char quote_char) throws IOException {
		writeURL(url_string, quote_char, true);
	}
	
	// Returns the protocol of a fully qualified URL in lower case or null if it is not fully qualified
	public String getLowerURLProtocol(String url_string) {
		int colon_index = url_string.indexOf(':');
		int question_index = url_string.indexOf('?'), sharp_index = url_string.indexOf('#');
		
		// A colon at index 0 or no colon means the URL is not fully qualified, so null is
		// returned.
		if(colon_index <= 0) return null;
		// Handle URLs like main.php?target=ftp://server.example/file.htm or main.php#xy:file
		if(question_index >= 0 && question_index < colon_index) return null;
		if(sharp_index >= 0 && sharp_index < colon_index) return null;
		return url_string.substring(0, colon_index).toLowerCase();
	}
	

	public static Alphabet
              alphabet_whitespace,
              alphabet_keyword,
              alphabet_not_keyword,
              alphabet_string,
              alphabet_string_wo_gt,            
              alphabet_singlequote_string,
              alphabet_singlequote_string_wo_gt,            
              alphabet_not_tag_start, alphabet_not_tag_end,  alphabet_not_tag_end_or_quotes, alphabet_not_tag_end_or_whitespace,
              alphabet_not_dash,
              alphabet_control_characters, alphabet_control_or_space, alphabet_not_control_or_space, alphabet_not_eol,
              alphabet_separator,
              alphabet_valid_scheme_chars // Chars allowed in the scheme part of an URL (e.g. "http" or "ftp") 
	  ;
	
	 public static FileAccessor file_accessor=new FileAccessor();
 
	 
	 static {
		try {
			
		 alphabet_whitespace = new Alphabet(" \t\r\n");
		 alphabet_keyword = new Alphabet('A','Z');
		 alphabet_keyword.add(new Alphabet('a','z'));
		 // '!' and '/' count as keyword characters so that "<!--" and closing tags such as "</a>"
		 // read as one keyword.
		 alphabet_keyword.add("!/#0123456789"); // Leading ! and / necessary for <!--  --> or </..
		 alphabet_not_keyword = new Alphabet(alphabet_keyword);
		 alphabet_not_keyword.invert();
		 alphabet_string = new Alphabet('\"');
		 alphabet_string.invert();
		 alphabet_string_wo_gt = new Alphabet(alphabet_string);
		 alphabet_string_wo_gt.sub('>');
		 alphabet_singlequote_string = new Alphabet('\'');
		 alphabet_singlequote_string.invert();
		 alphabet_singlequote_string_wo_gt = new Alphabet(alphabet_singlequote_string);
		 alphabet_singlequote_string_wo_gt.sub('>');
		 alphabet_not_tag_start = new Alphabet('<');
		 alphabet_not_tag_start.invert();
		 alphabet_not_tag_end = new Alphabet('>');
		 alphabet_not_tag_end.invert();
		 alphabet_not_tag_end_or_quotes = new Alphabet(alphabet_not_tag_end);
		 alphabet_not_tag_end_or_quotes.sub('\"');
		 alphabet_not_tag_end_or_whitespace = new Alphabet(alphabet_not_tag_end);
		 alphabet_not_tag_end_or_whitespace.sub(alphabet_whitespace);
		 alphabet_not_dash = new Alphabet('-');
		 alphabet_not_dash.invert();
		 
		 alphabet_control_characters = new Alphabet((char)0, (char)31);
		 alphabet_control_characters.add((char)127);
		 alphabet_control_or_space = new Alphabet(alphabet_control_characters);
		 alphabet_control_or_space.add(' ');
		 alphabet_not_control_or_space = new Alphabet(alphabet_control_or_space);
		 alphabet_not_control_or_space.invert();
		 alphabet_not_eol = new Alphabet("\n\r");
		 alphabet_not_eol.invert();
		 alphabet_separator = new Alphabet(File.separatorChar); // An alphabet which contains the system file separator char
		 alphabet_valid_scheme_chars = new Alphabet("abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789+-.");
		}
		catch(AlphabetException e) {
			// The alphabets are used by every parser, so a failure to build them ends the program.
			e.printStackTrace();
			System.exit(1);
		}
	 }
	  
	/**
	    Builds a normalized URL: splits it into scheme, net location, path, params, query and fragment,
	    resolves it against in_base_url if it is not absolute and collapses double slashes in the path.
	    This does not hold for URL-encoded strings, e.g. "//" gives "%2f%2f" in a URL.
	    @param in_base_url The base URL to which this URL will be added if url_string is not an absolute URL. If this is null, a MalformedURLException will be thrown if url_string is not an absolute URL.
	    @param url_string Any URL-conforming string.
	    @param accept_untyped_files If false, appends a slash to all paths whose last part contains no dot and which do not end in a slash. E.g. http://www.server.example/program will be modified to http://www.server.example/program/. If true, does not do this.
	    @return the normalized URL
	**/				
	public static URL buildNormalizedURL(URL in_base_url, String url_string, boolean accept_untyped_files) throws MalformedURLException {
		String fragment = null, scheme = null, netloc = null, query = null, params = null, path = null, file_string;
		boolean removed_final_slash = false, has_file_scheme = false;
		StringBuffer buffer = new StringBuffer(100);
	
		// Fragment: everything after the first '#'
		int index = url_string.indexOf('#');
		if(index >= 0) {
			// A '#' at the very end gives a null fragment, so no empty "#" is appended when the
			// URL is rebuilt.
			fragment = index < url_string.length() - 1 ? url_string.substring(index + 1) : null; // Non-empty fragment
			url_string = url_string.substring(0, index);
		}
	
		// Find scheme start: http, ftp, ...
		index = url_string.indexOf(':');
		// Index 0 means the string starts with ':', which is treated as relative; a prefix with
		// characters outside the scheme alphabet is not a scheme either, so "a b:c" stays part of
		// the path.
		if(index >= 1) { // If the string starts with a colon, it must be a relative URL
			scheme = url_string.substring(0, index);
			if(alphabet_valid_scheme_chars.contains(scheme))
				url_string = index < url_string.length() - 1 ? url_string.substring(index + 1) : "";
			else
				scheme = null;	
		}

		/* Absolute, relative or absolute file path? */
		has_file_scheme = (scheme != null && scheme.toLowerCase().equals("file"));
			
		// obj://host/path
		if(url_string.startsWith("//")) {
			index = url_string.indexOf('/', 2);
			if(index >= 0) {
				// "///path" gives an empty net location, which is stored as null so the file
				// scheme branch does not add an extra slash.
				netloc = index <= 2 ? null : url_string.substring(2, index);
				url_string = url_string.substring(index);
			} else { // No "/" after the net location
				netloc = url_string.length() <= 2 ? null : url_string.substring(2);
				url_string = "";
			}				
		}
	
		// Find query_string:
		index = url_string.indexOf('?');
		if(index >= 0) {
			query = index < url_string.length() - 1 ? url_string.substring(index + 1) : null;
			url_string = url_string.substring(0, index);
		}
		
		// Find params: everything after the first ;
		index = url_string.indexOf(';');
		if(index >= 0) {
			params = index < url_string.length() - 1 ? url_string.substring(index + 1) : null;
			url_string = url_string.substring(0, index);
		}
		
		path = url_string;
	
		// A URL without a scheme, or with a non-file scheme but no net location, is taken as
		// relative and gets the scheme from the base URL, and host and port too unless it names
		// its own ("//host/path"); with no base URL it cannot be built.
		if(scheme == null || (netloc == null && !has_file_scheme)) {
			if(in_base_url == null) throw new MalformedURLException();
		
			scheme = in_base_url.getProtocol();
		}
		if(netloc == null && !has_file_scheme) {
			netloc = in_base_url.getHost();
			int base_port = in_base_url.getPort();
		
			if(base_port != -1) {
				netloc += ":";
				netloc += String.valueOf(base_port);
			}
		
			/* Relative path: prepend the directory of the base URL */
			if(!path.startsWith("/")) {
				String base_path = in_base_url.getFile();
				index = base_path.lastIndexOf('/');
				// Only the directory part of the base path is kept: base "/a/b.html" with path
				// "c.html" gives "/a/c.html"; a base path without a slash leaves the path
				// unchanged.
				if(index >= 0) path = base_path.substring(0, index + 1) + path;
			}
		}

		// "." and ".." segments are resolved here, so each page has one URL string only.
		path = removeDotSegments(path);

		/* Strip a leading slash from the path */
		if(path.startsWith("/")) {
			if(path.length() > 1)
				path = path.substring(1);
			else
				path = "";
		}
		
		/* Remove trailing slashes and collapse double slashes */
		buffer.setLength(0);
		buffer.append(path);
		int path_length = buffer.length();
		// Every trailing slash is removed here and the flag remembers it; the slash is restored
		// once below, so "dir//" ends as "dir/".
		while(path_length > 0 && buffer.charAt(path_length - 1) == '/') {
			--path_length;
			buffer.setLength(path_length);
			removed_final_slash = true;
		}
		
		path = buffer.toString();
		
		// Each pass removes one slash of the first "//" pair, so "a///b" needs two passes to
		// become "a/b"; the loop ends because every pass shortens the path.
		while((index = path.indexOf("//")) >= 0)
			path = path.substring(0, index) + path.substring(index + 1);
	
		/* Append "/" if needed */
		index = path.lastIndexOf('/');
		if(index >= 0) file_string = path.substring(index + 1);
		else file_string = path;
	
		// A slash is appended when trailing slashes were stripped (a path that ended in "." or
		// ".." ends in a slash after removeDotSegments), or when the last segment has no dot and
		// untyped files are not accepted, so "/a/program" becomes "/a/program/" and relative
		// links resolve inside it.
		if(!path.endsWith("/") && (removed_final_slash ||
			 (file_string.indexOf('.') < 0 && !accept_untyped_files)))
			 /* Have removed slash, or no dot found, and don't accept untyped files */
			path += '/';
	
		/* Finally, build our URL */
	
		buffer.setLength(0);
		buffer.append(scheme);
		buffer.append(':');

		/* Absolute, relative or absolute file path? */
		if(has_file_scheme) {
			buffer.append("//");
			if(netloc != null) {
				buffer.append('/');
				buffer.append(netloc);
			}
		} else if(netloc != null) {
			buffer.append("//");
			buffer.append(netloc);
		}
		
		/* The path always starts with a slash */
		if(!path.startsWith("/"))
			buffer.append('/');

		buffer.append(path);
		if(params != null) {
			buffer.append(';');
			buffer.append(params);
		}
		if(query != null) {
			buffer.append('?');
			buffer.append(query);
		}
		if(fragment != null) {
			buffer.append('#');
			buffer.append(fragment);
		}		
		return new URL(buffer.toString());
	}

	/**
		Appends the first default name from default_names which can be opened to the URL given if it seems to point to a directory.
	**/
	public static URL addDefaultNameToURL(URL url, String[] default_names) throws MalformedURLException {
		if(default_names == null) return url;

		String path_string = url.getFile(), ref_string = null, query_string = null, new_path_string;

		// getFile() returns a path+query if it exists.
		if(path_string.endsWith("/")) ref_string = url.getRef();
		else return url; // has already specified a file - does nothing
		
		int question_mark_index = path_string.indexOf('?');
		if(question_mark_index >= 0) {
			query_string = path_string.substring(question_mark_index);
			
			// A reference that follows a query is kept with the query string, so the query and its
			// '#' part are appended together after the default name.
			if(ref_string != null) { // If query_string exists and ref_string too, associate the reference with query_string
				query_string += ref_string;
				ref_string = null;
			}
			path_string = question_mark_index == 0 ? "" : path_string.substring(0, question_mark_index);
		} 
		
		InputStream m_input_stream = null;
		new_path_string = null;
		
		// The loop stops at the first default name whose URL opens; any IOException, not just a
		// missing file, moves on to the next name.
		for(int i=0; m_input_stream == null && i<default_names.length; ++i) {
			new_path_string = path_string + default_names[i];
			URL new_url = new URL(url, new_path_string);
			try {
				m_input_stream = new_url.openStream();
			}
			catch(java.io.FileNotFoundException e) {}
			catch(java.io.IOException e) {}
		}
		// The stream was only opened to test that the URL exists, so it is closed at once and
		// close failures are ignored.
		if(m_input_stream != null) {
			path_string = new_path_string;
			try {
				m_input_stream.close();
			} catch(IOException e) {}
			// Only one of reference or query is appended: when both existed, the reference was
			// moved into the query string above.
			if(ref_string != null)
				path_string += '#' + ref_string;
			else if(query_string != null)
				path_string += query_string;

			return new URL(url, path_string);
		}
		else return url; /* No default name could be found, the original URL is correct */
	}
	
	/**
		Returns a string for a URL given with selected parts, e.g. http://www.server.example/index.htm#top becomes
		http://www.server.example/index.htm if the reference is not included.
		@param u URL to return a string for
		@param include_host If true, includes protocol, host and port (only if host is non-empty or the protocol is file:)
		@param include_filename If true, includes the file name, otherwise, only the directory is returned ("/index.htm" -> "/").
		@param include_reference Whether to include reference if specified (e.g. #TOP)
		@param include_query_string Whether to include query string if specified (e.g. ?target=page2.htm)
	**/
	public static String getURLString(URL u, boolean include_host, boolean include_filename, boolean include_reference, boolean include_query_string) {
		String protocol = u.getProtocol() + ":";
		String host = u.getHost();
		int port = u.getPort();
		String complete_path = u.getFile(),
			 reference = u.getRef();
		String query_string = null;
		int question_mark_index;
		StringBuffer result = new StringBuffer();

		question_mark_index = complete_path.indexOf('?');
		if(question_mark_index >= 0) {
			query_string = complete_path.substring(question_mark_index);
			
			// A reference after a query stays glued to the query, so excluding the query also
			// drops the reference, for example "?a=1#top".
			if(reference != null) { // If query_string exists and reference too, associate reference with query_string
				query_string += '#' + reference;
				reference = null;
			}
			complete_path = question_mark_index == 0 ? "" : complete_path.substring(0, question_mark_index);
		} 
		
		if(include_host) {
			if(protocol.toLowerCase().equals("file:")) {
				result.append(protocol);
				result.append("//");
			}
			else
				if(host != null && host.length() > 0) {
				result.append(protocol);
				result.append("//");
				result.append(host);

				if(port != -1) {
					result.append(':');
					result.append(String.valueOf(port));
				}
			}
		}
		if(include_filename) result.append(complete_path);
		else {
			// Without the file name, the path up to and including its last slash is kept:
			// "/dir/index.htm" gives "/dir/"; a path with no slash gives "/".
			int slash_index = complete_path.lastIndexOf('/');
			if(slash_index >= 0)
				result.append(complete_path.substring(0, slash_index + 1));
			else result.append('/'); // reference or query_string only
		} 
		
		if(include_reference && reference != null) {
			result.append('#');
			result.append(reference);
		}

		if(include_query_string && query_string != null) {
			result.append(query_string);
		}
		
		return result.toString();
	}

	/**
		Returns the relative file path which leads from <base> to <file>.
		@param file Location of file to construct relative path for.
		@param base Location of some file in the same hierarchy
		to construct relative path from.
		@return a string containing a relative path.
	***/
	public static String getRelativeFilePath(File file, File base) {
		return getRelativeFilePath(file, base, false);
	}
	
	/***
		Returns the relative file path which leads from <base> to <file>.
		@param file Location of file to construct relative path for.
		@param base Location of some file or directory in the same hierarchy
		to construct relative path from.
		@param base_is_dir Whether to assume that <base> is a directory.
			If not, the parent directory of <base> is used.
		@return a string containing a relative path.
	***/
	public static String getRelativeFilePath(File file, File base, boolean base_is_dir) {
		// With base_is_dir the base itself is the starting directory, otherwise its parent, so
		// from base "/a/b/page.html" to file "/a/c/img.gif" the result is "../c/img.gif".
		String file_parent = file.getParent(), base_parent = base_is_dir ? base.getAbsolutePath() : base.getParent();
		int common_part_length = 0;
		StringBuffer relative_path = new StringBuffer();
		String file_dirs[] = null, base_dirs[] = null;

		/* Compute common part path length */
		if(file_parent != null) file_dirs = StringUtils.tokenizeString(file_parent, File.separatorChar);
		if(base_parent != null) base_dirs = StringUtils.tokenizeString(base_parent, File.separatorChar, false, null, base_is_dir);

		if(file_parent != null && base_parent != null) {
			// Directories are compared from the root until the first difference; the remaining
			// file directories are descended and each remaining base directory adds one "../".
			for(int i=0, min_dirs_length=Math.min(file_dirs.length, base_dirs.length); i<min_dirs_length; ++i)
				// The compare is performed case-sensitive
				if(file_dirs[i].equals(base_dirs[i])) ++common_part_length;
				else break;
		}

		if(file_dirs != null)
			for(int i=common_part_length; i<file_dirs.length; ++i) {
				relative_path.append(file_dirs[i]);
				relative_path.append('/');
			}
		if(base_dirs != null)
			for(int i=common_part_length; i<base_dirs.length; ++i)
				relative_path.insert(0, "../");

		relative_path.append(file.getName());
		return relative_path.toString();
	}

	/**
		Returns the URL associated with the first entry for a file in the .ram or .m3u format specified.
		@param in_list_url URL of the list file to get the first entry from.
		@return the empty string if no entry could be found, or the first URL entry otherwise. The URL could either be an absolute URL or a relative URL.
	**/
	public static String getFirstURLInListFile(URL in_list_url) throws PageNotFoundException, AuthorizationErr, HostNotFoundException, IOException {
		String result = null;
		StackInputStream stream;
	
		try {
			stream = new StackInputStream(in_list_url.openStream());
		}
		catch(FileNotFoundException e) {
			throw new PageNotFoundException(in_list_url.toString());
		}
		catch(UnknownHostException e) {
			throw new HostNotFoundException(in_list_url.toString());
		}
	
		do {
			// Lines starting with ';' are comments and are skipped; the first other token is the
			// result, and end of stream gives the empty string.
			if(alphabet_control_or_space.skip(stream) != -1) {
				if(stream.peek() == ';') {
					if(alphabet_not_eol.skip(stream) == -1) result = "";
				} else result = alphabet_not_control_or_space.span(stream);
			} else result = ""; /* EOF */
		} while(result == null);
		
		stream.close();
		return result;
	}
	
	public URLConnection openURLConnection(URL url) throws IOException {
		URLConnection connection = url.openConnection();
		setConnectionRequestProperties(url, connection);
		String protocol = url.getProtocol().toLowerCase();
		
		// Check status line manually only when not using file protocol
		if(protocol.equals("file"))
			return connection;
		else {
			// Header field 0 holds the HTTP status line; with no status line the connection is
			// returned unchecked.
			String status_line = connection.getHeaderField(0);
			if(status_line == null) return connection;
			
			// status-line ::= HTTP-VERSION SP STATUS-CODE SP REASON-PHRASE CRLF
			int space_pos = status_line.indexOf(' ');
			// At least three characters must follow the first space for a status code; shorter
			// lines are returned without a check.
			if(space_pos < 0 || status_line.length() < space_pos + 4)
				// Leave status lines without a status code untreated
				return connection;
	
			String return_code = status_line.substring(space_pos + 1, space_pos + 4);
			
			// A 404 is raised as FileNotFoundException so that callers try the default names or
			// report the page as missing.
			if(return_code.equals("404"))
				// parseDoc() maps this to PageNotFoundException
				throw new FileNotFoundException();
			
			// Any code other than 200, including redirects not followed by the connection, makes
			// the fetch fail with the status line in the message.
			if(!return_code.equals("200")) // OK
				throw new IOException("Connection failed due to error code " + return_code + " (" + status_line + ").");

			return connection;
		}
	}
}
