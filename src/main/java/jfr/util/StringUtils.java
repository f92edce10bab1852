package jfr.util;

import java.awt.Component;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.io.UnsupportedEncodingException;
import java.util.Vector;

public class StringUtils {
   protected static Alphabet alphabet_forbidden_url_characters,  alphabet_whitespace,  alphabet_special_html_chars,  alphabet_special_html_chars_with_tags;

   // ////////////////////////////////////////////////////////////////////////////
   // // STATIC INITIALIZATION ///////////////////////////////////////////////////
   // ////////////////////////////////////////////////////////////////////

   static {
      try {
         // Special characters which must be URL-encoded
         alphabet_forbidden_url_characters = new Alphabet("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789$-_.+!*'(),/");
         // Inverting turns the listed URL-safe characters into the set of every other character,
         // so everything outside the list gets percent-encoded.
         alphabet_forbidden_url_characters.invert();

         // For StringUtils.countLines() and StringUtils.stringToLines()
         alphabet_whitespace = new Alphabet(" \t\r\n");

         // For StringUtils.encodeForHTML()
         alphabet_special_html_chars = new Alphabet('\u007f', '\u00ff');
         // This is a separate alphabet built from the plain HTML set, so adding the tag markers
         // below leaves the plain set unchanged for callers that keep tags.
         alphabet_special_html_chars_with_tags = new Alphabet(alphabet_special_html_chars);
         alphabet_special_html_chars_with_tags.add("<>");
      } catch (AlphabetException e) {
         e.printStackTrace();
         // Any failure while building these alphabets ends the whole program, because every method
         // below relies on them being non-null.
         System.exit(1);
      }
   }

   ////////////////////////////////////////////////////////////////////
   // STRING COUNTING, TOKENIZING, LINES
   ////////////////////////////////////////////////////////////////////

   //---------------------------------------------------------------------------
   public static int countOccurrences (String in_string, char in_char) {
      int result = 0;

      // Special cases
      if (in_string == null || in_string.length() == 0) {
         return(result);
      }

      // Count.
      for (int i = in_string.indexOf(in_char); i >= 0; i = in_string.indexOf(in_char, i + 1)) {
         result++;
      }

      return(result);
   }

   //---------------------------------------------------------------------------
   public static int countOccurrences (String in_string, Alphabet in_alphabet, boolean in_ignore_consecutive) {
      int result = 0;

      // Special cases
      if (in_string == null || in_string.length() == 0) {
         return(result);
      }

      // Count.
      for (int i = in_alphabet.leftPos(in_string); i >= 0; ) {
         result++;

         // Increment to the next position.
         int next_pos = i + 1;

         // If ignoring consecutive characters, a match directly after the previous one
         // isn't counted as a separate occurrence.
         i = in_alphabet.leftPos(in_string, next_pos); if (in_ignore_consecutive && i == next_pos) result--;
      }

      return(result);
   }

   //---------------------------------------------------------------------------
   public static String[] tokenizeString (String in_string, Alphabet in_token,
      boolean in_decode_encoded_chars, Alphabet in_trim_characters, boolean in_ignore_token_at_end,
      boolean in_ignore_token_at_start, boolean in_ignore_consecutive_tokens) {
      int i, part_count;
      String[] result;

      // Null string is a special case.
      if (in_string == null) {
         return(null);
      }

      // Empty string is a special case.
      if (in_string.length() == 0) {
         return(new String[0]);
      }

      // Ignore null token at end?
      if (in_ignore_token_at_end && in_token.ends(in_string)) {
         in_string = in_token.trimRight(in_string);
      }

      // Ignore null token at start?
      if (in_ignore_token_at_start && in_token.starts(in_string)) {
         in_string = in_token.trimLeft(in_string);
      }

      // The inverse alphabet is used below to skip past a whole run of tokens when consecutive
      // tokens are ignored.
      Alphabet not_token = in_token.getInverted();
      // Count the parts.
      part_count = countOccurrences(in_string, in_token, in_ignore_consecutive_tokens) + 1;
      result = new String[part_count];

      // Special case.
      if (part_count == 1) {
         result[0] = in_string;
      }

      else {
         // Break apart the token and return.
         int last_index = 0;

         // For all but the last token...
         for (i = 0; i < part_count - 1; i++) {
            // The count above guarantees a token exists here for each of the first part_count - 1
            // parts.
            int token_index = in_token.leftPos(in_string, last_index);

            result[i] = in_string.substring(last_index, token_index);

            // Set the index of the start of the next token.
            if (in_ignore_consecutive_tokens) {
               last_index = not_token.leftPos(in_string, token_index);
               // tokens up to the end leave an empty last part
               if (last_index < 0) last_index = in_string.length();
            } else
               last_index = token_index + 1;
         }

         // Last one.
         result[part_count - 1] = in_string.substring(last_index);
      }

      // Decode the encoded chars in the parts and trim them.
      if (in_decode_encoded_chars || in_trim_characters != null) {
         for (i = 0; i < part_count; i++) {
            String s = result[i];
            if (in_decode_encoded_chars) {
               s = StringUtils.decodeEncodedCharacters(s, true);
            }
            if (in_trim_characters != null) {
               s = in_trim_characters.trim(s);
            }
            result[i] = s;
         }
      }

      return(result);
   }

   //---------------------------------------------------------------------------
   // Convenience methods:
   public static String[] tokenizeString (String in_string, char in_token,
      boolean in_decode_encoded_chars, Alphabet in_trim_characters, boolean in_ignore_token_at_end,
      boolean in_ignore_token_at_start, boolean in_ignore_consecutive_tokens) {
      return(StringUtils.tokenizeString(in_string, new Alphabet(in_token), in_decode_encoded_chars,
         in_trim_characters, in_ignore_token_at_end, in_ignore_token_at_start, in_ignore_consecutive_tokens));
   }

   public static String[] tokenizeString (String in_string, char in_token,
      boolean in_decode_encoded_chars, Alphabet in_trim_characters, boolean in_ignore_token_at_end) {
      return(StringUtils.tokenizeString(in_string, new Alphabet(in_token), in_decode_encoded_chars,
         in_trim_characters, in_ignore_token_at_end, false, false));
   }

   public static String[] tokenizeString (String in_string, char in_token) {
      return(StringUtils.tokenizeString(in_string, new Alphabet(in_token), false, null, false, false, false));
   }

   //---------------------------------------------------------------------------
   public static int countLines (String in_string, int in_max_length) {
      int result;

      // Null string is a special case.
      if (in_string == null) {
         // An empty string also gives 0, since the loop never runs.
         return(0);
      }

      // Count the parts.
      result = 0;
      int last_index = 0;
      int token_index;
      int string_length = in_string.length();

      // Split the string into lines.
      while (last_index < string_length) {
         // Default: just make the string fixed width.
         token_index = in_max_length < 1 ? string_length + 1 : (last_index + in_max_length);

         // Find whitespace, if necessary.
         if (token_index <= string_length) {
            // The scan stops before last_index, so each line holds at least one character and the
            // loop always advances. With no whitespace in the window, the line is cut hard at max
            // length.
            for (int j = token_index - 1; j > last_index; j--) {
               if (alphabet_whitespace.contains(in_string.charAt(j))) {
                  // The break falls after the whitespace character, so that character stays on the
                  // current line.
                  token_index = j + 1;
                  break;
               }
            }
         }

         // The rest of the string fits on this line.
         else
            token_index = string_length;

         // Watch for line feeds. If there's one in the part, split it here.
         int lf_index = in_string.indexOf('\n', last_index);

         // Break at the line feed if in the middle of a part.
         if (lf_index != -1 && lf_index < token_index)
            token_index = lf_index + 1;

         result++;
         last_index = token_index;
      }

      return(result);
   }

   //---------------------------------------------------------------------------
   public static String[] stringToLines (String in_string, int in_max_length) {
      int i, part_count;
      String[] result;

      // Null string is a special case.
      if (in_string == null) {
         return(null);
      }

      int string_length = in_string.length();

      // Count the parts.
      part_count = countLines(in_string, in_max_length);
      // An empty string gives a count of 0, so it returns null rather than an empty array.
      if (part_count == 0)
         return(null);
      result = new String[part_count];

      // Special case.
      if (part_count == 1) {
         result[0] = in_string;
      }

      else {
         int last_index = 0;
         int token_index;

         // Split the string into lines.
         for (i = 0; i < part_count - 1; i++) {
            // Default: just make the string fixed width.
            token_index = in_max_length < 1 ? string_length + 1 : (last_index + in_max_length);

            // Find whitespace, if necessary.
            if (token_index <= string_length) {
               for (int j = token_index - 1; j > last_index; j--) {
                  if (alphabet_whitespace.contains(in_string.charAt(j))) {
                     token_index = j + 1;
                     break;
                  }
               }
            }

            // The rest of the string fits on this line.
            else
               token_index = string_length;

            // Watch for line feeds. If there's one in the part, split it here.
            int lf_index = in_string.indexOf('\n', last_index);

            // Break at the line feed if in the middle of a part.
            if (lf_index != -1 && lf_index < token_index)
               token_index = lf_index + 1;

            // Don't include the whitespace at the end if there is some.
            if (alphabet_whitespace.contains(in_string.charAt(token_index - 1)))
               result[i] = in_string.substring(last_index, token_index - 1);
            else
               result[i] = in_string.substring(last_index, token_index);

            last_index = token_index;
         }

         // Last one.
         result[part_count - 1] = in_string.substring(last_index);
      }

      return(result);
   }

   //---------------------------------------------------------------------------
   public static String arrayToString (Object[] in_array, String in_token, boolean in_append_token_at_end,
      Alphabet in_characters_to_encode) {
      if (in_array == null) {
         return("");
      }

      // Add the separator to the encoding characters, if possible.
      Alphabet local_chars_to_encode;

      // The separator is added to the encoded set so that a separator inside an element cannot be
      // confused with a real one when the result is tokenized.
      try {
         if (in_characters_to_encode == null)
            local_chars_to_encode = new Alphabet(in_token);
         else {
            local_chars_to_encode = new Alphabet(in_characters_to_encode);
            local_chars_to_encode.add(in_token);
         }
      } catch (AlphabetOutOfRange e) {
         // If the separator cannot join the alphabet, the caller's set (or none) is used
         // unchanged, so separators inside elements may stay unescaped.
         local_chars_to_encode = in_characters_to_encode != null ? in_characters_to_encode : new Alphabet();
      } catch (AlphabetIncompatible e) {
         local_chars_to_encode = in_characters_to_encode;
      }

      StringBuffer sb = new StringBuffer();

      for (int i = 0; i < in_array.length; i++) {
         // Every element must be non-null, since toString() is called on it directly.
         String encoded_element = in_array[i].toString();
         // Encode the element without decoding it first, so that separator
         // characters inside it are escaped as well.
         encoded_element = StringUtils.encodeString(encoded_element, local_chars_to_encode, false);
         sb.append(encoded_element);

         // Add a separator after each element but the last, or after every one if requested.
         if (in_token != null && (in_append_token_at_end || i < in_array.length - 1)) {
            sb.append(in_token);
         }
      }

      return(sb.toString());
   }

   //---------------------------------------------------------------------------
   public static String arrayToString (Object[] in_array, String in_token) {
      return(StringUtils.arrayToString(in_array, in_token, false, null));
   }

   //---------------------------------------------------------------------------
   public static String arrayToString (Vector in_vector, String in_token, boolean in_append_token_at_end,
      Alphabet in_characters_to_encode) {
      if (in_vector == null) {
         return("");
      }

      // Add the separator to the encoding characters, if possible.
      Alphabet local_chars_to_encode;

      try {
         if (in_characters_to_encode == null)
            local_chars_to_encode = new Alphabet(in_token);
         else {
            local_chars_to_encode = new Alphabet(in_characters_to_encode);
            local_chars_to_encode.add(in_token);
         }
      } catch (AlphabetOutOfRange e) {
         local_chars_to_encode = in_characters_to_encode != null ? in_characters_to_encode : new Alphabet();
      } catch (AlphabetIncompatible e) {
         local_chars_to_encode = in_characters_to_encode;
      }

      StringBuffer sb = new StringBuffer();

      for (int i = 0; i < in_vector.size(); i++) {
         String encoded_element = in_vector.elementAt(i).toString();
         // Encode the element without decoding it first, so that separator
         // characters inside it are escaped as well.
         encoded_element = StringUtils.encodeString(encoded_element, local_chars_to_encode, false);
         sb.append(encoded_element);

         // Add a separator after each element but the last, or after every one if requested.
         if (in_token != null && (in_append_token_at_end || i < in_vector.size() - 1)) {
            sb.append(in_token);
         }
      }

      return(sb.toString());
   }

   //---------------------------------------------------------------------------
   // Convenience method
   public static String arrayToString (Vector in_array, String in_token) {
      return(StringUtils.arrayToString(in_array, in_token, false, null));
   }

   ////////////////////////////////////////////////////////////////////
   // STRING COMPRESSION
   ////////////////////////////////////////////////////////////////////

   //---------------------------------------------------------------------------
   public static String compressString (String in_string, int in_max_length) {
      if (in_string == null)
         return(null);

      if (in_string.length() <= in_max_length)
         return(in_string);

      if (in_max_length <= 0)
         return("");

      // Three characters are reserved for "...", and the rest is split evenly between the two
      // ends. For example, a max of 13 gives half 5, and the result is 5 + 3 + 5 = 13 characters.
      // A max of 14 also gives 13, because of integer division.
      int half_length = (in_max_length - 3) / 2;
      // A max of 1 to 4 leaves no room for both ends, so the result is a plain cut to that length
      // with no ellipsis.
      if (half_length <= 0)
         return(in_string.substring(0, in_max_length));

      return(in_string.substring(0, half_length) + "..."
         + in_string.substring(in_string.length() - half_length));
   }

   //---------------------------------------------------------------------------
   public static String compressString (String in_string, int in_full_width, int in_max_width) {
      if (in_string == null)
         return(null);

      // This assumes width scales with character count. For example, a full width of 200, a max of
      // 100 and 40 characters give a max length of 20.
      float compress_ratio = (float) in_max_width / in_full_width;
      int max_length = (int) (in_string.length() * compress_ratio);

      return(compressString(in_string, max_length));
   }

   //---------------------------------------------------------------------------
   public static String compressString (String in_string, int in_max_width, Component in_context) {
      if (in_string == null)
         return(null);

      Graphics g = in_context.getGraphics();
      // getGraphics() returns null for a component that is not displayable yet. In that case the
      // string cannot be measured and is returned unchanged.
      if (g == null)
         return(in_string);
      FontMetrics fm = g.getFontMetrics();

      int full_width = fm.stringWidth(in_string);
      g.dispose();

      float compress_ratio = (float) in_max_width / full_width;
      int max_length = (int) (in_string.length() * compress_ratio);

      return(compressString(in_string, max_length));
   }

   //---------------------------------------------------------------------------
   public static String compressString (String in_string, Component in_context, int in_margin_width) {
      // The space available is the component's current width minus the caller's margin.
      return(compressString(in_string, in_context.getSize().width - in_margin_width, in_context));
   }

   ////////////////////////////////////////////////////////////////////
   // URL ENCODING
   ////////////////////////////////////////////////////////////////////

   //---------------------------------------------------------------------------
   public static String decodeEncodedCharacters (String in_target, boolean in_decode_control_chars) {
      if (in_target == null)
         return(null);

      int length = in_target.length();

      // Anything shorter than 3 characters cannot hold a "%XX" code.
      if (length < 3)
         return(in_target);

      StringBuffer sb = new StringBuffer();

      for (int i = 0; i < length; i++) {
         char c = in_target.charAt(i);

         // Two characters must follow the '%'. A '%' near the end, or one followed by non-hex
         // text, is copied literally.
         if (c == '%' && i + 2 < length) {
            String code_string = in_target.substring(i + 1, i + 3);
            try {
               int value = Integer.parseInt(code_string, 16);

               // Leave ASCII control characters encoded unless asked to decode them
               if (value > 31 && value != 127 || in_decode_control_chars) {
                  c = (char) value;
                  // This skips the two hex digits just consumed.
                  i += 2;
               }
            }

            catch (NumberFormatException e) {
            }
         }

         sb.append(c);
      }

      return(sb.toString());
   }

   //---------------------------------------------------------------------------
   public static String encodeString (String in_target, Alphabet in_undesired_characters,
      boolean in_decode_previous) {
      if (in_target == null)
         return(null);

      StringBuffer sb = new StringBuffer();

      // First, decode all encoded characters in in_target, so they aren't encoded twice.
      if (in_decode_previous)
         in_target = StringUtils.decodeEncodedCharacters(in_target, true);

      int length = in_target.length();

      for (int i = 0; i < length; i++) {
         char c = in_target.charAt(i);

         // Encode character in URL string?
         if (in_undesired_characters.contains(c) || c == '%') {
            sb.append('%');
            // Always write at least two hex digits so the code can be decoded again.
            if (c < 16)
               sb.append('0');
            // Characters above 0xFF produce more than two hex digits, and the decoder reads only
            // two of them back.
            sb.append(Integer.toHexString(c).toUpperCase());
         }

         else
            sb.append(c);
      }

      return(sb.toString());
   }

   //---------------------------------------------------------------------------
   public static String encodeString (String in_target, Alphabet in_undesired_characters) {
      return(StringUtils.encodeString(in_target, in_undesired_characters, true));
   }

   //---------------------------------------------------------------------------
   public static String encodeURLCharacters (String in_target) {
      return(StringUtils.encodeString(in_target, alphabet_forbidden_url_characters, true));
   }

   ////////////////////////////////////////////////////////////////////
   // Encryption
   ////////////////////////////////////////////////////////////////////

   //---------------------------------------------------------------------------
   public static String cryptString (String in_source, int in_key) {
      if (in_source == null)
         return(null);

      int len = in_source.length();

      StringBuffer result = new StringBuffer(len);

      for (int i = 0; i < len; i++) {
         // XOR with the same key undoes itself, so calling this twice with one key restores the
         // input. Only the low 16 bits of the key matter after the cast to char.
         int x = in_source.charAt(i) ^ in_key;
         result.append((char) x);
      }

      return(result.toString());
   }

   ////////////////////////////////////////////////////////////////////
   // HTML encoding
   ////////////////////////////////////////////////////////////////////

   //---------------------------------------------------------------------------
   public static String encodeForHTML (String in_source, boolean in_translate_tag_markers) {
      if (in_source == null)
         return(null);

      Alphabet alpha = in_translate_tag_markers ? alphabet_special_html_chars_with_tags : alphabet_special_html_chars;
      byte[] source_bytes;
      try {
         // Characters outside ISO-8859-1 are replaced with '?' by getBytes, so each char maps to
         // exactly one byte.
         source_bytes = in_source.getBytes("8859_1");
      }
      // Shouldn't ever get this exception.
      catch (UnsupportedEncodingException e) {
         throw new RuntimeException("StringUtils.encodeForHTML(): ISO-Latin-1 character set not defined.");
      }

      int len = source_bytes.length;

      StringBuffer result = new StringBuffer(len);

      int b;

      for (int i = 0; i < len; i++) {
         b = source_bytes[i];

         // Convert "unsigned byte" to an integer.
         if (b < 0)
            b += 256;

         // Encode this character?
         if (alpha.contains(b)) {
            result.append("&#");
            result.append(String.valueOf(b));
            result.append(';');
         }
         else
            result.append((char) b);
      }

      return(result.toString());
   }

   //---------------------------------------------------------------------------
   public static String encodeHTMLTagMarkers (String in_source) {
      final String[] strings_to_replace_for_html_tag_markers =
         {
         "<",
         "&lt;",
         ">",
         "&gt;",
         };

      return(StringUtils.multiReplace(in_source, strings_to_replace_for_html_tag_markers, false));
   }

   //---------------------------------------------------------------------------
   public static String multiReplace (String in_source, // arg 1: the string to edit.
      String[] in_replacement_pairs, // arg 2: the array of [search, replacement] pairs.
      boolean in_ignore_case) { // arg 3: should case (upper/lower) be ignored?

      // Pre-condition checks
      if (in_source == null)
         return(null);

      // Error check the string array
      int pairs_array_length = in_replacement_pairs.length;

      // Pairs are [search, replacement] in sequence, so the array must be even and non-empty.
      if ((pairs_array_length >= 2) && (pairs_array_length % 2 == 0)) {
         // OK.
      }
      else {
         throw new IllegalArgumentException("Replacement array length must be >= 2 and divisible by 2.");
      }

      // Scanning stops at the end of the source text.
      int source_length = in_source.length();

      // Construct an alphabet of the characters in each starter string.
      Alphabet alphabet_starter_chars = new Alphabet();
      try {
         for (int i = 0; i < pairs_array_length; i+=2) {
            if (in_replacement_pairs[i] == null || in_replacement_pairs[i].length() == 0)
               throw new IllegalArgumentException("Empty or null string given to replace.");

            // Only the first character of each search string is indexed. The full match is checked
            // later with regionMatches.
            alphabet_starter_chars.add(in_replacement_pairs[i].charAt(0));
            if (in_ignore_case)
               alphabet_starter_chars.add(Character.toLowerCase(in_replacement_pairs[i].charAt(0)))
                  .add(Character.toUpperCase(in_replacement_pairs[i].charAt(0)));
         }
      }
      catch (AlphabetOutOfRange r) {
         throw new IllegalArgumentException("Replacement strings must be composed of all Roman characters.");
      }

      // THE ALGORITHM
      // We scan the source string, possibly replacing single characters/substrings of characters with other possibly different size substrings.

      // Start at the first character of the string for the moment.
      int read_ptr = 0;

      // We have to keep track of our place in the source string as we scan through it replacing substrings.
      // This ensures we don't copy replaced substrings again to the output buffer.
      int copy_to_here;

      // Keep track of the string we're adding to the replaced source text.
      StringBuffer result = new StringBuffer(in_source.length());

      // Scan through the text searching for characters in the character alphabet, then for substring matches.
      do {
         // Search for the next replace starter character from the current position.
         copy_to_here = alphabet_starter_chars.leftPos(in_source, read_ptr);

         // If no more replace characters are in the source string,
         // then copy the rest of the string to the output and return.
         if (copy_to_here < read_ptr) {
            result.append(in_source.substring(read_ptr));
            break;
         }

         // Did the character found match in any of the search strings?
         boolean match_found = false;

         // With ignore-case the starter alphabet holds both cases of each first character.
         char match_char = in_source.charAt(copy_to_here);

         // Search the array of replace pairs for the character found in the input stream.
         // This is a linear but fast search, since we're not doing wildcard matching or more expensive substring searches here.
         for (int i = 0; i < pairs_array_length; i += 2) {
            String target = in_replacement_pairs[i];
            int target_length = target.length();

            // Do a very fast linear check comparing the first chars of the two strings.
            // This saves overhead of calling regionMatches (or any other method) if we don't have a matching first character.
            if (target.charAt(0) == match_char || in_ignore_case) {

               // Try to match the substring at the position found.
               if (in_source.regionMatches(in_ignore_case, copy_to_here, target, 0, target_length)) {
                  // We have a match: use the target's replacement.
                  String replacement = in_replacement_pairs[i + 1];

                  // Copy the string up to this replaced substring.
                  // We're (of course) replacing the entire target search string at once, without
                  // doing any character by character comparisons inside the larger strings.
                  result.append(in_source.substring(read_ptr, copy_to_here));

                  // Add the replaced char or substring instead of the original string.
                  // Again, the target and replacement strings may be any size.
                  // Appending replacements instead of the characters they replace
                  // doesn't affect future searching of the string since we add
                  // them to the *output buffer* not to the input string.
                  result.append(replacement);

                  // Note that we don't actually *remove* the target string from the input string,
                  // and that we keep an offset into this string using the variable copy_to_here.
                  // Skip ahead past the replaced substring (the target).
                  copy_to_here += target_length;
                  // Scanning resumes after the match, so replacement text is never scanned again.
                  read_ptr = copy_to_here;

                  match_found = true;

                  // Found a substring.
                  break;
               }
            }
         } // End substring search loop for the matching character.

         // Did we find a string starting with the character found?
         if (!match_found) {
            // If not, then we know it's not a replaced substring,
            // so we copy the character to the output buffer and continue.
            result.append(in_source.substring(read_ptr, copy_to_here + 1));
            read_ptr = copy_to_here + 1;
         }

         // Are we done processing the input string?
         // If not, the loop continues scanning for more characters in the search alphabet.
      } while (read_ptr < source_length);

      return(result.toString());
   }

   public static String cutFromLeft (String in_source, int in_length) {
      // A zero or negative length returns the input unchanged, including null. Any other length
      // needs a non-null string.
      if (in_length <= 0) {
         return(in_source);
      }
      if (in_source.length() <= in_length) {
         return("");
      }

      return(in_source.substring(in_length));
   }
}
