package jfr.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import jfr.macos.FileTypeManager;
import jfr.pagesucker.Constants;
import jfr.pagesucker.PageSucker;

import unnamed.Main;

/**
 * This class contains methods related to low-level file processing
 * such as directory creation, character validation, and some others.
 */

public class FileAccessor {
	/** max_filename_length is the maximum length for a file name on the
	    target file system. alphabet_platform_illegal_characters holds the
	    control characters and the characters reserved by the target file
	    system. */

	public static int max_filename_length;

	public static Alphabet alphabet_invisible_characters,
		alphabet_platform_illegal_characters,
		alphabet_platform_illegal_filename_characters,
		alphabet_non_alphanumeric, alphabet_dot;

	static {
		try {
			// Codes 0 to 31 plus 127 are the ASCII control characters.
			alphabet_invisible_characters = new Alphabet((char) 0,
				(char) 31).add((char) 127);

			// The platform code decides the reserved characters and name length limit; every code
			// except OS_MACOS uses the same reserved set.
			switch (PageSucker.os_type) {
			case PageSucker.OS_MACOS:

				/* Only ':' is reserved here, and names are
				   limited to 31 characters. */

				max_filename_length = 31;

				alphabet_platform_illegal_characters =
					new Alphabet(':');
				break;

			case PageSucker.OS_WIN95:
			case PageSucker.OS_OS2:
			case PageSucker.OS_UNIXLIKE:
				max_filename_length = 127;

				alphabet_platform_illegal_characters =
					new Alphabet("\\/:*?\"<>|");
				break;

			default:

				/* Other platforms are not guaranteed, so we
				   just try to play it safe as much as possible. */

				max_filename_length = 12;

				alphabet_platform_illegal_characters =
					new Alphabet("\\/:*?\"<>|");
				break;
			}

			// Control characters are illegal on every platform, so they are added after the
			// switch.
			alphabet_platform_illegal_characters.add
				(alphabet_invisible_characters);

			alphabet_platform_illegal_filename_characters =
				new Alphabet(alphabet_platform_illegal_characters);

			// The separator is removed only from the file-name set, so a full path can keep its
			// directory separators.
			alphabet_platform_illegal_filename_characters.sub
				(File.separatorChar);

			alphabet_non_alphanumeric = new Alphabet
				("_ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789.");
			// The listed characters are inverted into the illegal set, so everything else,
			// including all control characters, is illegal.
			alphabet_non_alphanumeric.invert();
			alphabet_dot = new Alphabet('.');
		} catch (AlphabetException e) {
			e.printStackTrace();
			// Any failure here leaves the static alphabets null, so the process exits instead of
			// continuing with them.
			System.exit(1);
		}
	}

	/**
	 * This method creates a file for writing, along with its parent
	 * directories. It is synchronized and checks whether the file is
	 * already in use, so that two threads do not write the same file.
	 *
	 * @param file The file to be created.
	 * @param existing_file_strategy Strategy used to handle an existing file:
	 * EXISTING_FILE_OVERWRITE overwrites it, EXISTING_FILE_REUSE only if it
	 * is empty, EXISTING_FILE_IGNORE keeps it, EXISTING_FILE_MODIFY_PREFIX
	 * and EXISTING_FILE_MODIFY_SUFFIX pick a new numbered name (with the
	 * number in front or before the extension). On return it holds
	 * EXISTING_FILE_OVERWRITE
	 * if the file was created, which is also the case when the supplied
	 * file did not exist. A file already in use is not overwritten.
	 * @param files_in_use Files already in use by other threads.
	 * @return The file object, or <CODE>null</CODE> if an existing file
	 * is kept with EXISTING_FILE_IGNORE.
	 * @throws IOException When the file can't be created.
	 */

	public synchronized File createFile(File file,
		ModifiableInteger existing_file_strategy,
		FileSet files_in_use)
		throws IOException {

		// Directories are created before the exists() check, so they are still made even when
		// EXISTING_FILE_IGNORE leaves the file alone.
		file = createParentDirs
			(file, existing_file_strategy.value == Constants.EXISTING_FILE_MODIFY_PREFIX);

		if (file.exists()) {
			if (existing_file_strategy.value == Constants.EXISTING_FILE_OVERWRITE) {
				// Overwriting a file another thread is using is refused by changing the strategy
				// to EXISTING_FILE_REUSE, which skips creation below.
				if (files_in_use.contains(file))
					existing_file_strategy.value = Constants.EXISTING_FILE_REUSE;
				else
					existing_file_strategy.value = Constants.EXISTING_FILE_OVERWRITE;
			}
			else if (existing_file_strategy.value == Constants.EXISTING_FILE_REUSE) {
				// A non-empty file keeps EXISTING_FILE_REUSE, so it is not truncated and the file object is
				// still returned.
				if (file.length() == 0) {
					if (files_in_use.contains(file))
						existing_file_strategy.value = Constants.EXISTING_FILE_REUSE;
					else
						existing_file_strategy.value = Constants.EXISTING_FILE_OVERWRITE;
				}
			}
			else if (existing_file_strategy.value == Constants.EXISTING_FILE_IGNORE)
				file = null;
			else if (existing_file_strategy.value == Constants.EXISTING_FILE_MODIFY_PREFIX) {
				file = renameConflictingFile(file, true, false);
				existing_file_strategy.value = Constants.EXISTING_FILE_OVERWRITE;
			}
			else if (existing_file_strategy.value == Constants.EXISTING_FILE_MODIFY_SUFFIX) {
				file = renameConflictingFile(file, false, false);
				existing_file_strategy.value = Constants.EXISTING_FILE_OVERWRITE;
			}
		}
		else
			existing_file_strategy.value = Constants.EXISTING_FILE_OVERWRITE;

		// Registration in files_in_use happens inside this synchronized method before the file is
		// truncated, so another caller cannot claim it between check and creation.
		if (existing_file_strategy.value == Constants.EXISTING_FILE_OVERWRITE) {
			files_in_use.add(file);

			// Opening and closing a FileOutputStream creates the file, or truncates it to zero
			// length if it exists.
			FileOutputStream fos = new FileOutputStream(file);
			fos.close();

			if (PageSucker.os_type == PageSucker.OS_MACOS)
				FileTypeManager.setTypeAndCreator(file);
		}

		return file;
	}

	/**
	 * Creates a file's parent directories. Even if many parents are
	 * missing, they will be created.
	 *
	 * @param in_file The full path, as a file object, for which we
	 * want to create the directories.
	 * @param prefix Not used.
	 * @return The file object of the file we want to use. It is a copy
	 * of the supplied one (<CODE>in_file</CODE>).
	 */

	private synchronized File createParentDirs(File in_file, boolean prefix) {
		File dir = in_file;
		int path_depth = 0;
		String parent_string;

		// The first pass only counts parent levels so the array can be sized exactly.
		while ((parent_string = dir.getParent()) != null) {
			dir = new File(parent_string);
			path_depth++;
		}

		if (path_depth == 0)
			return in_file;

		String[] dir_names = new String[path_depth];

		dir = in_file;
		int i = path_depth - 1;

		while ((parent_string = dir.getParent()) != null) {
			dir = new File(parent_string);
			// Names are stored from the deepest level upward, leaving the root-most name at index
			// 0.
			dir_names[i--] = dir.getName();
		}

		// dir starts at the top level left by the last loop, whose name is at index 0, and the path
		// is rebuilt downward from it.
		for (i = 1; i < path_depth; i++)
			dir = new File(dir, dir_names[i]);

		// mkdirs creates every missing level at once and does nothing if they already exist.
		dir.mkdirs();
		return new File(dir, in_file.getName());
	}

	/** Renames a file that would conflict with an existing file,
	    by adding a '~' and an index to its name, counting up until
	    the name is free.

	    @param prefix If true, the index and '~' are put in front of the
	    name; otherwise '~' and the index are put before the extension.
	    @param accept_directories If true, an existing directory with
	    the same name does not count as a conflict.
	    @return The new file, or the original one if it does not conflict.
	*/

	private synchronized File renameConflictingFile(File original_file, boolean prefix,
		boolean accept_directories) {

		if (!original_file.exists() ||
			(accept_directories && original_file.isDirectory()))
			return original_file;

		int index = 0;
		String name = original_file.getName(),
			parent = original_file.getParent();

		// The name is decoded before it is measured, so the length limit applies to the decoded
		// characters; it is encoded again when each candidate is built.
		name = StringUtils.decodeEncodedCharacters(name, true);

		/* Let's make that extension and base names separate, so that
		   we can insert an index just before the period character. */

		int dot_index = name.lastIndexOf('.');

		// The last dot divides root from extension: "a.tar.gz" gives root "a.tar" and extension
		// ".gz".
		String extension = dot_index == -1 ? "" : name.substring(dot_index),
			root = dot_index == -1 ? name : name.substring(0, dot_index);

		File f = original_file;
		String[] name_parts = new String[2];

		while (f.exists() &&
			(!accept_directories || !f.isDirectory())) {

			String new_name;

			if (prefix) {
				String number  = new StringBuffer()
					.append(String.valueOf(index)).append('~').toString();

				new_name = new StringBuffer()
					.append(number).append(name).toString();

				// Only root and extension are shortened; the number is added back afterward, so
				// the new name keeps its index.
				if (new_name.length() > max_filename_length) {
					name_parts[0] = root;
					name_parts[1] = extension;

					// The full candidate length is passed, so the cut also pays for the number's
					// characters: a 35-character candidate under a 31 limit loses 4 from the root.
					shortenFileName(new_name.length(), name_parts);

					new_name = new StringBuffer().append(number)
						.append(name_parts[0]).append(name_parts[1]).toString();
				}
			}
			else {
				String number = new StringBuffer().append
					('~').append(String.valueOf(index)).toString();

				new_name = new StringBuffer().append(root)
					.append(number).append(extension).toString();

				if (new_name.length() > max_filename_length) {
					name_parts[0] = root;
					name_parts[1] = extension;

					shortenFileName(new_name.length(), name_parts);

					new_name = new StringBuffer()
						.append(name_parts[0]).append(number)
						.append(name_parts[1]).toString();
				}
			}

			// Every candidate is encoded before its existence check, so the check uses the same
			// on-disk name that is finally returned.
			new_name = StringUtils.encodeString(new_name,
				Constants.alphabet_non_ASCII_or_control_characters);
			f = new File(parent, new_name);
			index++;
		}

		return f;
	}

	/**
	 * Adapts the original file path used by a server to a file path
	 * valid on the local system. It removes reserved and illegal
	 * characters from the directories, replaces them with 'x' in the
	 * file name, and shortens names that are too long.
	 *
	 * @return A new File object that should conform to the
	 * local system in terms of length and contents.
	 */

	public File adaptFileSpecToLocalSystem(File file) {
		StringBuffer path_buffer = new StringBuffer();
		String filename = file.getName(),
			path = file.getParent();

		/* With alphanumeric file names, every character other than
		   letters, digits, '_' and '.' is illegal; otherwise only the
		   platform's illegal characters are. */

		path = StringUtils.decodeEncodedCharacters(path, true);
		String[] path_elements = StringUtils.tokenizeString(path, File.separatorChar);
		Alphabet alphabet_illegal_characters =
			Main.sucker.working_settings.alphanumeric_filenames ?
			alphabet_non_alphanumeric : alphabet_platform_illegal_characters;

		for (int i = 0; i < path_elements.length; i++) {
			String path_element = path_elements[i];

			if (path_element.length() > 0) {
				// Directory parts have illegal characters removed, while the file name below
				// replaces them with 'x'.
				path_element = alphabet_illegal_characters.clean(path_element);

				// A part made of only dots, such as ".." or ".", would move through the tree, so
				// it becomes "untitled".
				if (path_element.length() == 0 ||
					alphabet_dot.clean(path_element).length() == 0)
					path_element = "untitled";
			}

			/* Different systems have different limits for file
			   lengths, so we truncate it according to the system's
			   capacity. */

			if (path_element.length() > max_filename_length)
				path_element = path_element.substring(0, max_filename_length);

			path_buffer.append(path_element);

			if (i < path_elements.length - 1)
				path_buffer.append(File.separatorChar);
		}

		path = StringUtils.encodeString(path_buffer.toString(),
			Constants.alphabet_non_ASCII_or_control_characters);

		filename = StringUtils.decodeEncodedCharacters(filename, true);
		filename = alphabet_illegal_characters.clean(filename, 'x');
		// a name of only dots would move through the tree, as with the directory parts
		if (filename.length() > 0 && alphabet_dot.clean(filename).length() == 0)
			filename = "untitled";

		if (filename.length() > max_filename_length) {
			String[] name_parts = new String[2];
			int dot_index = filename.lastIndexOf('.');

			name_parts[1] = dot_index == -1 ? "" : filename.substring(dot_index);
			// The name is split at the last dot so the extension is cut last and only when the
			// root alone is not enough.
			name_parts[0] = dot_index == -1 ? filename : filename.substring(0, dot_index);

			shortenFileName(filename.length(), name_parts);

			filename = new StringBuffer().append(name_parts[0])
				.append(name_parts[1]).toString();
		}

		// Encoding comes after shortening, so the stored name can still be longer than
		// max_filename_length.
		filename = StringUtils.encodeString(filename,
			Constants.alphabet_non_ASCII_or_control_characters);

		return new File(path, filename);
	}

	/**
	 * Shortens a file name so that it fits within the maximum file
	 * name length. It cuts the end of the main name first; if that is
	 * not long enough, the main name is emptied and the end of the
	 * extension is cut instead, or the extension is emptied too.
	 *
	 * @param original_length The length of the original file name,
	 * in order to total the units that have to be lopped off.
	 * @param name_parts An array of two strings, where
	 * <CODE>name_parts[0]</CODE> is the main name of the file
	 * without the extension, and <CODE>name_parts[1]</CODE>
	 * holds the extension. The strings inside the array will
	 * be replaced.
	 */

	private void shortenFileName(int original_length, String[] name_parts) {
		if (original_length <= max_filename_length)
			return;

		// This is the number of characters to remove: a 40-character name with a limit of 31 drops
		// 9.
		int subtract_length = original_length - max_filename_length;

		// A root exactly as long as the excess is not kept as an empty string here; it falls
		// through and is cleared below.
		if (name_parts[0].length() > subtract_length) {
			name_parts[0] = name_parts[0].substring(0, name_parts[0].length() - subtract_length);
			return;
		}

		subtract_length -= name_parts[0].length();
		name_parts[0] = "";

		// The extension is cut by what remains of the excess after the root was emptied.
		if (name_parts[1].length() > subtract_length) {
			name_parts[1] = name_parts[1].substring(0, name_parts[1].length() - subtract_length);
			return;
		}

		name_parts[1] = "";
	}
}
