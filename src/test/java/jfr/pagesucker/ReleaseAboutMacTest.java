/*
 * Covers the release check, the about box and the reading of Mac file type mappings. The release
 * check gets its info over HTTPS through a local proxy. homeServerContext makes a key pair with
 * keytool and a TLS context that both presents and trusts it. homeServerProxy answers CONNECT,
 * then serves pages from a shared map over TLS, using readHeader to take in each request head. The
 * map is changed between checks, so the same proxy reports a newer and then a same version. The
 * platform, proxy host and socket factory are undone in finally and the proxy is closed, since
 * they are shared across the JVM.
 */
package jfr.pagesucker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import jfr.macos.FileTypeManager;

import org.junit.Test;

import unnamed.Main;

public class ReleaseAboutMacTest {

	@Test
	public void theReleaseCheckReadsTheReleaseInfoOnMacAndWindowsOnly() throws Exception {
		TestApp.reset();
		// On the default Unix-like platform the menu offers no release check.
		for (int i = 0; i < Main.sucker.frame_control.menu_file.getItemCount(); i++)
			assertTrue(!Main.sucker.frame_control.menu_file.getItem(i).getLabel().equals("Check For New Release..."));
		// run is called directly, so the check and its dialogs happen on the test thread before
		// the next assertion.
		new ReleaseCheckerThread(false).run();
		assertTrue(Dialogs.shown("Sorry, the release check function is not supported for your platform."));

		// the home server is reached over HTTPS, here through a proxy on 127.0.0.1 that answers with
		// a certificate for the home server's name
		Map<String, String> pages = new HashMap<String, String>();
		// 2.3.0 is newer than the 2.2.2 the about box shows. NeededJavaVersion=1 leads to the
		// message that Java should work with it.
		pages.put("/ReleaseInfo/Windows.dat",
			"Version=2\nSubVersion=3\nSubSubVersion=0\nNeededJavaVersion=1\nURL=http://www.release-home.example/ps.zip\n");
		SSLContext tls = homeServerContext();
		ServerSocket proxy = homeServerProxy(tls, pages);
		SSLSocketFactory default_factory = HttpsURLConnection.getDefaultSSLSocketFactory();
		HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
		System.setProperty("https.proxyHost", "127.0.0.1");
		System.setProperty("https.proxyPort", String.valueOf(proxy.getLocalPort()));
		// The Windows platform makes the checker ask for Windows.dat.
		PageSucker.os_type = PageSucker.OS_WIN95;
		try {
			Dialogs.on("has been released", "Thanks For The Info");
			new ReleaseCheckerThread(false).run();
			assertTrue(Dialogs.shown("A new version of PageSucker for Windows has been released (2.3.0)."));
			assertTrue(Dialogs.shown("should work fine with the new PageSucker release"));

			// Same version as the running app, so no newer release is reported.
			pages.put("/ReleaseInfo/Windows.dat", "Version=2\nSubVersion=2\nSubSubVersion=2\n");
			new ReleaseCheckerThread(false).run();
			assertTrue(Dialogs.shown("There is currently no newer version of PageSucker for Windows available"));
		} finally {
			PageSucker.os_type = PageSucker.OS_UNIXLIKE;
			System.clearProperty("https.proxyHost");
			HttpsURLConnection.setDefaultSSLSocketFactory(default_factory);
			proxy.close();
		}
	}

	/** A key and certificate for www.release-home.example, trusted by the returned context. */
	private static SSLContext homeServerContext() throws Exception {
		File store = new File(Files.createTempDirectory("tls").toFile(), "home.p12");
		// Uses keytool from the running JRE. A non-zero exit fails the test before the keystore is
		// read.
		Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
			"-keystore", store.getPath(), "-storetype", "PKCS12", "-storepass", "changeit", "-alias", "home",
			"-keyalg", "RSA", "-dname", "CN=www.release-home.example", "-ext", "SAN=dns:www.release-home.example")
			.inheritIO().start();
		assertEquals(0, keytool.waitFor());
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(store)) { keys.load(in, "changeit".toCharArray()); }
		KeyManagerFactory key_managers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		key_managers.init(keys, "changeit".toCharArray());
		TrustManagerFactory trust_managers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		// Trusting the same keystore makes the self-signed certificate acceptable to clients using
		// this context.
		trust_managers.init(keys);
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(key_managers.getKeyManagers(), trust_managers.getTrustManagers(), null);
		return context;
	}

	/** Takes each CONNECT request, then serves the page asked for over TLS itself. */
	private static ServerSocket homeServerProxy(SSLContext tls, Map<String, String> pages) throws IOException {
		// Port 0 picks a free port, and binding to loopback keeps the proxy local.
		ServerSocket proxy = new ServerSocket(0, 10, InetAddress.getByName("127.0.0.1"));
		Thread thread = new Thread(() -> {
			// Closing the proxy makes accept throw, which ends the loop on the next check. Any
			// failure drops only that connection, and the loop goes on.
			while (!proxy.isClosed()) {
				try (Socket plain = proxy.accept()) {
					// The CONNECT head is read and discarded; its target is not checked.
					readHeader(plain.getInputStream());
					plain.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes());
					// Wraps the accepted socket in a server-side TLS socket. null means no bytes
					// were read ahead, which holds because readHeader stops at the blank line.
					try (Socket secure = tls.getSocketFactory().createSocket(plain, null, true)) {
						// The second token of the request line is the path, e.g. "GET
						// /ReleaseInfo/Windows.dat HTTP/1.1" gives "/ReleaseInfo/Windows.dat".
						String path = readHeader(secure.getInputStream()).split(" ")[1];
						// A path missing from the map throws, and the connection closes with no
						// response.
						byte[] body = pages.get(path).getBytes(StandardCharsets.ISO_8859_1);
						OutputStream out = secure.getOutputStream();
						out.write(("HTTP/1.1 200 OK\r\nContent-Length: " + body.length + "\r\nConnection: close\r\n\r\n").getBytes());
						out.write(body);
						out.flush();
					}
				} catch (Exception e) {
				}
			}
		}, "release home server");
		// A daemon thread does not keep the JVM alive after the tests.
		thread.setDaemon(true);
		thread.start();
		return proxy;
	}

	private static String readHeader(InputStream in) throws IOException {
		StringBuilder header = new StringBuilder();
		int c;
		while (!header.toString().endsWith("\r\n\r\n") && (c = in.read()) != -1) header.append((char) c);
		return header.toString();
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
		// Of the five lines, only html and .GIF make valid entries. The comment, the zip line and
		// the two-word line are skipped.
		Files.write(mappings.toPath(), "# extension type creator\nhtml TEXT R*ch\n.GIF GIF ogle\nzip TOOLONG x\nbad line\n".getBytes());
		FileTypeManager.initialize(mappings.getPath());
		FileTypeManager.setTypeAndCreator(mappings);

		// The table is private and static, so it is read by reflection.
		Field field = FileTypeManager.class.getDeclaredField("s_mappings");
		field.setAccessible(true);
		Hashtable<?, ?> table = (Hashtable<?, ?>) field.get(null);
		assertEquals(2, table.size());
		// Keys are lower-cased and given a leading dot whether or not the file had one.
		assertTrue(table.containsKey(".html") && table.containsKey(".gif"));
	}
}
