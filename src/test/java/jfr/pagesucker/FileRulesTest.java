/*
 * Tests the shared FileAccessor used by Parser. One test covers how adaptFileSpecToLocalSystem
 * turns server paths into local names under the alphanumeric_filenames setting. The other covers
 * how createFile treats an existing file according to a strategy number passed in a
 * ModifiableInteger, which it rewrites to report the outcome.
 */
package jfr.pagesucker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import jfr.html.Parser;
import jfr.util.FileAccessor;
import jfr.util.FileSet;
import jfr.util.ModifiableInteger;

import org.junit.Test;

import unnamed.Main;

public class FileRulesTest {

	@Test
	public void serverPathsAreAdaptedToLocalFileNames() throws Exception {
		TestApp.start();
		FileAccessor accessor = Parser.file_accessor;
		Settings settings = Main.sucker.working_settings;
		boolean alphanumeric = settings.alphanumeric_filenames;
		try {
			settings.alphanumeric_filenames = false;
			// ':' is dropped, '|' and '?' become 'x', and the ".." segment becomes "untitled".
			assertEquals(new File("host/dirx/untitled/naxmex.html"), accessor.adaptFileSpecToLocalSystem(new File("host/dir:x/../na|me?.html")));
			assertEquals(new File("host/a b/c d.html"), accessor.adaptFileSpecToLocalSystem(new File("host/a%20b/c%20d.html")));
			settings.alphanumeric_filenames = true;
			// In alphanumeric mode the encoded space in "a%20b" disappears, while the literal
			// space in "c d" becomes 'x'.
			assertEquals(new File("host/ab/cxd.html"), accessor.adaptFileSpecToLocalSystem(new File("host/a%20b/c d.html")));
			String long_name = "a".repeat(200) + ".html";
			// A 205-character name is cut to max_filename_length characters, keeping the ".html"
			// extension. The stem is therefore the maximum minus 5.
			assertEquals("a".repeat(FileAccessor.max_filename_length - 5) + ".html",
				accessor.adaptFileSpecToLocalSystem(new File("host/" + long_name)).getName());
		} finally {
			// working_settings is shared with other tests, so the setting is restored even when an
			// assertion fails.
			settings.alphanumeric_filenames = alphanumeric;
		}
	}

	@Test
	public void existingFilesAreHandledByTheStrategy() throws Exception {
		FileAccessor accessor = Parser.file_accessor;
		File dir = Files.createTempDirectory("files").toFile();
		File file = new File(dir, "sub/page.txt");
		FileSet in_use = new FileSet();

		// On a missing file even strategy 4 creates it at its own name, with its parent folders,
		// and resets the strategy to 1.
		ModifiableInteger strategy = new ModifiableInteger(4);
		assertEquals(file, accessor.createFile(file, strategy, in_use));
		assertEquals(1, strategy.value);
		Files.write(file.toPath(), "old".getBytes());

		// a file in use is not overwritten
		strategy.value = 1;
		// The first createFile call registered the file in in_use. Strategy 1 then leaves it alone
		// and reports 2. Once it is released (next steps), the file is truncated and 1 is
		// reported.
		assertEquals(file, accessor.createFile(file, strategy, in_use));
		assertEquals(2, strategy.value);
		assertEquals("old", TestApp.read(file));
		in_use.remove(file);
		strategy.value = 1;
		accessor.createFile(file, strategy, in_use);
		assertEquals(1, strategy.value);
		assertEquals(0, file.length());

		// an empty file is reused, a full one is kept
		strategy.value = 2;
		// Strategy 2 overwrites only a file that is both free and empty. If it is in use or has
		// content, the file is kept and 2 is reported.
		accessor.createFile(file, strategy, in_use);
		assertEquals(2, strategy.value);
		in_use.remove(file);
		accessor.createFile(file, strategy, in_use);
		assertEquals(1, strategy.value);
		Files.write(file.toPath(), "old".getBytes());
		strategy.value = 2;
		assertEquals(file, accessor.createFile(file, strategy, in_use));
		assertEquals(2, strategy.value);
		assertEquals("old", TestApp.read(file));

		strategy.value = 3;
		assertNull(accessor.createFile(file, strategy, in_use));
		strategy.value = 4;
		// Strategy 4 adds a counter prefix, and because 0~page.txt now exists the next call gets
		// 1~. Strategy 5 puts the counter before the extension and reports 1.
		assertEquals(new File(dir, "sub/0~page.txt"), accessor.createFile(file, strategy, in_use));
		strategy.value = 4;
		assertEquals(new File(dir, "sub/1~page.txt"), accessor.createFile(file, strategy, in_use));
		strategy.value = 5;
		assertEquals(new File(dir, "sub/page~0.txt"), accessor.createFile(file, strategy, in_use));
		assertEquals(1, strategy.value);
		assertEquals("old", TestApp.read(file));

		// a relative path keeps its folders
		File relative = new File("rel/sub/page.txt");
		// A relative path is created relative to the working directory, with its folders made as
		// needed.
		assertEquals(relative, accessor.createFile(relative, new ModifiableInteger(1), in_use));
		assertTrue(relative.exists());
	}
}
