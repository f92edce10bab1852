package jfr.pagesucker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Hashtable;

import jfr.macos.FileTypeManager;

import org.junit.Test;

import unnamed.Main;

public class ReleaseAboutMacTest {

	@Test
	public void theReleaseCheckReadsTheReleaseInfoOnMacAndWindowsOnly() throws Exception {
		TestApp.reset();
		for (int i = 0; i < Main.sucker.frame_control.menu_file.getItemCount(); i++)
			assertTrue(!Main.sucker.frame_control.menu_file.getItem(i).getLabel().equals("Check For New Release..."));
		new ReleaseCheckerThread(false).run();
		assertTrue(Dialogs.shown("Sorry, the release check function is not supported for your platform."));

		TestApp.Site home_server = new TestApp.Site("/ReleaseInfo/Windows.dat",
			"Version=2\nSubVersion=3\nSubSubVersion=0\nNeededJavaVersion=1\nURL=http://www.release-home.example/ps.zip\n");
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(home_server.server.getAddress().getPort()));
		PageSucker.os_type = PageSucker.OS_WIN95;
		try {
			Dialogs.on("has been released", "Thanks For The Info");
			new ReleaseCheckerThread(false).run();
			assertTrue(Dialogs.shown("A new version of PageSucker for Windows has been released (2.3.0)."));
			assertTrue(Dialogs.shown("should work fine with the new PageSucker release"));

			home_server.pages.put("/ReleaseInfo/Windows.dat", "Version=2\nSubVersion=2\nSubSubVersion=2\n");
			new ReleaseCheckerThread(false).run();
			assertTrue(Dialogs.shown("There is currently no newer version of PageSucker for Windows available"));
		} finally {
			PageSucker.os_type = PageSucker.OS_UNIXLIKE;
			System.clearProperty("http.proxyHost");
			home_server.stop();
		}
	}

	@Test
	public void theAboutBoxShowsTheVersion() throws Exception {
		TestApp.reset();
		TestApp.menu(Main.sucker.frame_control.menu_file, "About ...");
		assertTrue(Dialogs.shown("PageSucker 2.2.2"));
	}

	@Test
	public void macFileTypesAreReadFromTheMappingsFile() throws Exception {
		File mappings = File.createTempFile("FileTypeMappings", ".prf");
		Files.write(mappings.toPath(), "# extension type creator\nhtml TEXT R*ch\n.GIF GIF ogle\nzip TOOLONG x\nbad line\n".getBytes());
		FileTypeManager.initialize(mappings.getPath());
		FileTypeManager.setTypeAndCreator(mappings);

		Field field = FileTypeManager.class.getDeclaredField("s_mappings");
		field.setAccessible(true);
		Hashtable<?, ?> table = (Hashtable<?, ?>) field.get(null);
		assertEquals(2, table.size());
		assertTrue(table.containsKey(".html") && table.containsKey(".gif"));
	}
}
