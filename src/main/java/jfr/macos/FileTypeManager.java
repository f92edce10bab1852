package jfr.macos;

import com.apple.mrj.MRJFileUtils;
import com.apple.mrj.MRJOSType;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Hashtable;

import jfr.util.Alphabet;
import jfr.util.StringUtils;

//
// Handles file type and creator codes for the MacOS
//
public class FileTypeManager {
  
  //
  // Map of a file extension (String) to a TypeCreator
  //
  private static Hashtable s_mappings = new Hashtable();
  
  /**
   * The file holds one mapping per line as extension, type and creator. Malformed lines are
   * skipped.
   */
  public static void initialize(String in_map_filespec) {
    Alphabet alphabet_whitespace = new Alphabet(" \t");
    
    // Clear the current mappings
    s_mappings.clear();
    
    // Read mappings from file
    FileReader file_reader = null;
    BufferedReader reader = null;
    try {
      file_reader = new FileReader(in_map_filespec);
      reader = new BufferedReader(file_reader);
      
      String line;
      while ((line = reader.readLine()) != null) {
        // Trim white-space from line and skip comment lines
        line = alphabet_whitespace.trim(line);
        // Lines starting with # are comments; blank lines give no tokens and fail the three-part
        // check below.
        if (line.startsWith("#"))
          continue;
        // Expect: extension type creator
        String[] parts = StringUtils.tokenizeString(line, alphabet_whitespace, false, null, true, true, true);
        if(parts.length != 3)
          continue;
        String extension = parts[0].toLowerCase(); 
        String type = parts[1];
        String creator = parts[2];
        int type_length = type.length();
        int creator_length = creator.length();
        // Type and creator codes are four characters, so longer values are rejected and shorter
        // ones are padded.
        if(type_length > 4 || creator_length > 4)
          continue;
        // Make sure the extension starts with a dot
        if(!extension.startsWith(".")) {
          // Keys are stored as a lower-case name with a leading dot, matching what
          // setTypeAndCreator extracts. For example, "HTML" becomes ".html".
          extension = '.' + extension;
        }
        // Pad type and creator codes with spaces to 4 characters
        if (type_length < 4) {
          // For example, "TEX" becomes "TEX " with one trailing space.
          type += "    ".substring(0, 4 - type_length);
        }
        if (creator_length < 4) {
          creator += "    ".substring(0, 4 - creator_length);
        }
         // Put the extension, type and creator codes as a TypeCreator
        TypeCreator tc = new TypeCreator(type, creator);
        // A later line for the same extension replaces the earlier one.
        s_mappings.put(extension, tc);
      }
    }
    catch (IOException e) {
        // Empty the table (it may be partially populated)
        s_mappings.clear();
        System.out.println("Warning: Couldn't load file type mappings. Default type/creator will be used for all files.");
    }
    finally {
        // Close the streams
        try {
            // Closing the BufferedReader also closes the FileReader it wraps.
            if (reader != null)
                reader.close();
        }
        catch (IOException e) { ; }
    }
  }
  
  public static void setTypeAndCreator(File in_file) {
    // Get the file extension
    String name = in_file.getName();
    int dot_index = name.lastIndexOf('.');
    if(dot_index < 0)
      return;
    // The extension is taken from the last dot. A name with no dot is left unchanged, and
    // "archive.tar.gz" looks up ".gz".
    String extension = name.substring(dot_index).toLowerCase();
    // Look it up in the table
    TypeCreator tc = (TypeCreator)s_mappings.get(extension);
    // Set the type and creator code (if not null)
    if (tc != null) {
        tc.apply(in_file);
    }
  }
  
//------------------------------------------------------------------------------ //------------------------------------------------------------------------------
  //
  // A type and creator code pair
  //
  private static class TypeCreator {
    
    private MRJOSType m_type;
    private MRJOSType m_creator;
    
    public TypeCreator(String in_type, String in_creator) {
      m_type = new MRJOSType(in_type);
      m_creator = new MRJOSType(in_creator);
    }
    
    public void apply(File in_file) {
      try {
        // Failures are ignored so that a file without a mapping is never an error for the caller.
        MRJFileUtils.setFileTypeAndCreator(in_file, m_type, m_creator);
      }
      catch (IOException e) {
        // Not fatal; the file keeps its default type/creator
      }
    }
  }
}
