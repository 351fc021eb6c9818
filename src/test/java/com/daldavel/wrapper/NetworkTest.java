/*
 * Drives the game's network code against a LocalServer: ServerPost protocol requests, the
 * CheckVersion flow that builds and downloads a file list, GetFiles patch downloads, and
 * WrapperHttp's open, set, connect and get calls. Each test starts the game and sets the key, then
 * clears Engine.calls. Exact-list assertions therefore see only the calls the test itself causes.
 */
package com.daldavel.wrapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.daldavel.tinyfarm.network.GetFiles;
import com.daldavel.tinyfarm.network.ServerPost;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Game server requests, patch downloads and the engine's HTTP. */
public class NetworkTest extends GameTestBase {
	/**
	 * The same key encrypts the canned reply and is given to the game, so the game can read what
	 * the server sends.
	 */
	private static final String KEY = "0123456789abcdef";
	private LocalServer server;

	@Before
	public void startServer() throws Exception {
		server = new LocalServer();
		startGame();
		WrapperUserDefined.setEncrpytKey(KEY);
		// Starting the game already logs engine calls; clearing here keeps those out of the
		// assertions.
		Engine.calls.clear();
	}

	@After
	public void stopServer() {
		server.close();
	}

	@Test
	public void checkVersionReplyIsDecryptedParsedAndBuildsTheDownloadList() {
		String reply = "{\"Protocol\":\"CheckVersion\",\"Result\":\"Success\",\"VersionData\":{\"CurrentServerVersion\":\"7\","
				+ "\"Maintenance\":0,\"BaseFilePath\":\"" + server.url() + "base/\",\"PatchFilePath\":\"" + server.url() + "patch/\","
				+ "\"NBCFilePath\":\"" + server.url() + "nbc/\"},\"BaseFiles\":[\"a.dat\"],\"PatchFiles\":[\"b.dat\"],\"FileCheckFiles\":[\"c.dat\"]}";
		server.reply("/check_version.php", WrapperUserDefined.AESBase64Encoding(KEY, reply))
				.reply("/base/a.dat", "a").reply("/patch/b.dat", "b").reply("/nbc/7/c.dat", "c");

		// The request runs off the test thread, so the test waits until the parser has been
		// called.
		WrapperUserDefined.Request_C(52, server.url(), "check_version.php", "uid=1");
		assertTrue(Engine.await(() -> !Engine.calls("nativeCallJanssonParser").isEmpty()));
		assertEquals("nativeCallJanssonParser " + reply.length() + " " + reply, Engine.calls("nativeCallJanssonParser").get(0));
		assertEquals("uid=1", server.requests.get(0).body);
		assertEquals("1.00.00", server.requests.get(0).header("ClientVersion"));

		WrapperUserDefined.StartFileDownloading();
		assertTrue(Engine.await(() -> Engine.calls("nativeFileDownloadFinished").size() == 3));
		// The check request comes first and the three files follow in order. The NBC path gets the
		// server version 7 inserted as a directory.
		assertEquals(Arrays.asList("/check_version.php", "/base/a.dat", "/patch/b.dat", "/nbc/7/c.dat"), server.paths());
	}

	@Test
	public void failuresHandTheProtocolNumberBackExceptForLogProtocols() throws Exception {
		server.reply("/login.php", 500, new byte[0]).reply("/empty.php", "");
		// run() is called directly, so the request completes on the test thread and Engine.calls
		// can be checked at once.
		new ServerPost(54, server.url(), "login.php", "").run();
		assertEquals(Arrays.asList("nativeCallJanssonParser 0 54"), Engine.calls);

		Engine.calls.clear();
		new ServerPost(53, server.url(), "empty.php", "").run();
		// Nothing listens on loopback port 1, so this connection fails. It reports the same way as
		// the empty 200 body.
		new ServerPost(53, "http://127.0.0.1:1/", "join.php", "").run();
		assertEquals(Collections.nCopies(2, "nativeCallJanssonParser 0 53"), Engine.calls);

		Engine.calls.clear();
		// For these three protocol numbers, a failed request makes no engine call at all.
		for (int logProtocol : new int[] { 232, 297, 360 }) {
			new ServerPost(logProtocol, server.url(), "login.php", "").run();
		}
		assertTrue(Engine.calls.isEmpty());
	}

	@Test
	public void guildChatIsHandedOnUnencrypted() {
		String chat = "{\"Protocol\":\"Login\",\"Chat\":[]}";
		server.reply("/show_user_guild_chat.php", chat);
		new ServerPost(54, server.url(), "show_user_guild_chat.php", "").run();
		assertEquals(Arrays.asList("nativeCallJanssonParser " + chat.length() + " " + chat), Engine.calls);
	}

	@Test
	public void patchDownloadReportsProgressAndSkipsLoggedFiles() throws Exception {
		String patch = WrapperUserDefined.getGameFilePath() + "/patch/";
		new File(patch).mkdirs();
		// DownloadList.txt holds full paths of files already downloaded. old.dat is listed, so
		// GetFiles skips it and never requests it.
		try (FileWriter log = new FileWriter(patch + "DownloadList.txt")) {
			log.write(patch + "old.dat\n");
		}
		server.reply("/old.dat", "old").reply("/new.dat", "12345").reply("/last.dat", "last");
		GetFiles files = GetFiles.GetInstance();
		files.AddFile(server.url() + "old.dat", "old.dat");
		files.AddFile(server.url() + "new.dat", "new.dat");
		files.AddFile(server.url() + "last.dat", "last.dat");
		files.run();

		assertEquals(Arrays.asList("/new.dat", "/last.dat"), server.paths());
		// The skipped count comes first. Each download then logs its name with its length twice,
		// and a finished call numbered on from the skipped file (2, 3). The download log calls
		// come only after every file.
		assertEquals(Arrays.asList(
				"nativeSetPacketPatchFinishedFileCount 1",
				"nativeSetPatchFileData new.dat 5 5",
				"nativeFileDownloadFinished " + patch + "new.dat 2",
				"nativeSetPatchFileData last.dat 4 4",
				"nativeFileDownloadFinished " + patch + "last.dat 3",
				"nativeSendLogForDownloadedFile " + server.url() + "new.dat 5",
				"nativeSendLogForDownloadedFile " + server.url() + "last.dat 4"), Engine.calls);
		assertEquals(Arrays.asList(patch + "old.dat", patch + "new.dat", patch + "last.dat"),
				Files.readAllLines(new File(patch + "DownloadList.txt").toPath()));
		assertFalse(new File(patch + "new.dat").exists());
	}

	@Test
	public void patchDownloadWithoutContentLengthKeepsTheFile() {
		String patch = WrapperUserDefined.getGameFilePath() + "/patch/";
		server.chunked = true;
		server.reply("/new.dat", "12345");
		GetFiles files = GetFiles.GetInstance();
		files.AddFile(server.url() + "new.dat", "new.dat");
		files.run();
		assertEquals(Arrays.asList(
				"nativeSetPatchFileData new.dat -1 5",
				"nativeFileDownloadFinished " + patch + "new.dat 1",
				"nativeSendLogForDownloadedFile " + server.url() + "new.dat -1"), Engine.calls);
	}

	@Test
	public void patchDownloadStopsAtAnHttpErrorWithError1() {
		GetFiles files = GetFiles.GetInstance();
		files.AddFile(server.url() + "missing.dat", "missing.dat");
		files.AddFile(server.url() + "next.dat", "next.dat");
		files.run();
		// missing.dat has no reply and gets 404. The download stops there, so next.dat is never
		// requested.
		assertEquals(Arrays.asList("/missing.dat"), server.paths());
		assertEquals(Arrays.asList("nativeSetPatchFileError 1"), Engine.calls);
	}

	@Test
	public void wrapperHttpPostsAndAnswersTheResponseGetters() {
		server.reply("/api", "line1\nline2");
		// The delay keeps the request in flight while the calls made right after connect are
		// checked.
		server.delayMillis = 300;
		WrapperHttp http = new WrapperHttp();
		assertTrue(http.netHttpOpenEx(server.url() + "api"));
		assertEquals(-9, http.netHttpSetRequestMethodEx("post", "x=1"));
		assertEquals(0, http.netHttpSetRequestMethodEx("POST", "x=1"));
		assertEquals(0, http.netHttpSetRequestPropertyEx("X-Game", "farm"));
		assertEquals("POST", http.netHttpGetRequestMethodEx());
		assertEquals("farm", http.netHttpGetRequestPropertyEx("X-Game"));
		assertNull(http.netHttpGetResponseBody());

		assertEquals(0, http.netHttpConnectEx(7));
		// A second connect while the first is in flight returns -7. Setting a property after
		// connecting returns -1.
		assertEquals(-7, http.netHttpConnectEx(8));
		assertEquals(-1, http.netHttpSetRequestPropertyEx("X-Late", "1"));
		assertTrue(Engine.await(() -> !Engine.calls("nativeConnectCB").isEmpty()));
		// The callback carries the id given to connect and 0 for success. The refused connect with
		// id 8 never calls back.
		assertEquals(Arrays.asList("nativeConnectCB 7 0"), Engine.calls);

		assertEquals("x=1", server.requests.get(0).body);
		assertEquals("farm", server.requests.get(0).header("X-Game"));
		// The body comes back with its newline removed, while the length getter reports 11, the
		// byte count the server sent including the newline.
		assertEquals("line1line2", http.netHttpGetResponseBody());
		assertEquals(200, http.netHttpGetResponseCodeEx());
		assertEquals("text/plain", http.netHttpGetTypeEx());
		assertEquals(11, http.netHttpGetLengthEx());
		assertNull(http.netHttpGetRequestMethodEx());

		http.netHttpCloseEx();
		assertNull(http.netHttpGetResponseBody());
		assertEquals(-1, http.netHttpGetResponseCodeEx());
	}

	@Test
	public void wrapperHttpReportsBadUrlsAndErrorStatuses() {
		WrapperHttp http = new WrapperHttp();
		assertFalse(http.netHttpOpenEx("not a url"));
		assertEquals(-1, http.netHttpSetRequestMethodEx("GET", null));
		assertEquals(0, http.netHttpConnectEx(2));
		assertTrue(Engine.await(() -> !Engine.calls("nativeConnectCB").isEmpty()));
		assertEquals(Arrays.asList("nativeConnectCB 2 -1"), Engine.calls);
		assertEquals(WrapperHttp.STATUS_ERROR, http.getHttpStatus());
		Engine.calls.clear();

		assertTrue(http.netHttpOpenEx(server.url() + "missing"));
		http.netHttpConnectEx(3);
		assertTrue(Engine.await(() -> !Engine.calls("nativeConnectCB").isEmpty()));
		assertEquals(Arrays.asList("nativeConnectCB 3 -1"), Engine.calls);
		// An error status reports -1 to the callback, but its code stays readable and no body is
		// kept.
		assertEquals(404, http.netHttpGetResponseCodeEx());
		assertNull(http.netHttpGetResponseBody());
	}
}
