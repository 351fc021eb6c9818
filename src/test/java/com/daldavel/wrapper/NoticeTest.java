/*
 * Tests the Notice banner module end to end against a LocalServer reached through the JVM's HTTP
 * proxy properties. Setup grants the phone-state permission, points the proxy at the server and
 * starts the game. It then resets Notice's static fields by reflection so state from earlier tests
 * does not carry over. Helpers read banner images from the app's assets, find the banner bar as
 * the content view's last child, and compute the SHA-1 the request header must carry.
 */
package com.daldavel.wrapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.daldavel.module.manager.ModuleManager;
import com.daldavel.wrapper.module.Notice;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * Notice banners against a local promotion server. Notice's test host is a fixed http
 * host, so the JVM's proxy settings point it at the local server.
 */
public class NoticeTest extends GameTestBase {
	private static final String PROMOTION = "/common/promotion/";
	private LocalServer server;
	private Notice notice;

	@Before
	public void startNotice() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		server = new LocalServer();
		// These are set before any Notice request, since the fixed http host reaches the local
		// server only through this proxy.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", Integer.toString(server.port()));
		startGame();
		Engine.calls.clear();
		notice = new Notice(activity, activity.glView);
		// the module keeps its state in static fields: each test starts with no test server chosen
		// and no banners loaded
		Field testServer = Notice.class.getDeclaredField("isUseTestServer");
		testServer.setAccessible(true);
		testServer.set(null, false);
		Field count = Notice.class.getDeclaredField("count");
		count.setAccessible(true);
		count.set(null, 0);
	}

	@After
	public void stopServer() {
		// Cleared so later tests in the same JVM connect directly again.
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		server.close();
	}

	private byte[] asset(String name) throws Exception {
		try (InputStream in = activity.getAssets().open("common/NoticeImage/" + name)) {
			return in.readAllBytes();
		}
	}

	private LinearLayout bar() {
		ViewGroup content = activity.findViewById(android.R.id.content);
		View last = content.getChildAt(content.getChildCount() - 1);
		// Returns null until Notice has added its bar as the last child of the content view.
		return (last instanceof LinearLayout) ? (LinearLayout) last : null;
	}

	private static String sha1(String text) throws Exception {
		// Prints the digest as hex, zero-padded to 40 digits because BigInteger drops leading
		// zeros. A digest starting with byte 0x0a still prints as 40 characters.
		return String.format("%040x", new BigInteger(1, MessageDigest.getInstance("SHA-1").digest(text.getBytes())));
	}

	@Test
	public void bannersAreRequestedShownRotatedClickedAndRewarded() throws Exception {
		String banners = "{\"count\":2,\"delay\":10,\"reward_limit\":86400,\"banner\":["
				+ "{\"priority\":2,\"pid\":11,\"bid\":21,\"imageurl_ver\":\"" + server.url() + "b.png\",\"imageurl_hor\":\"\",\"imageurl_pad\":\"\",\"reward\":5,\"downurl\":\"farm.example/b\"},"
				+ "{\"priority\":1,\"pid\":10,\"bid\":20,\"imageurl_ver\":\"" + server.url() + "a.png\",\"imageurl_hor\":\"\",\"imageurl_pad\":\"\",\"reward\":5,\"downurl\":\"http://farm.example/a\"}]}";
		// Only b.png has a reply at first, so a.png fails during the REQUEST and has to be fetched
		// later.
		server.reply(PROMOTION + "request.c2s", banners)
				.reply("/b.png", 200, asset("imgNotice_Close.png"))
				.reply(PROMOTION + "open.c2s", "OK")
				.reply(PROMOTION + "action.c2s", "OK")
				.reply(PROMOTION + "get_reward.c2s", "{\"result\":0,\"amount\":5}");

		notice.useTestServer();
		// Waits until the bar exists and b.png has been fetched; the bar starts out invisible.
		assertTrue(awaitUi(() -> bar() != null && server.paths().contains("/b.png")));
		LocalServer.Request request = server.requests.get(0);
		assertEquals(PROMOTION + "request.c2s", request.path);
		// The header must carry the SHA-1 of the exact body that was sent.
		assertEquals(sha1(request.body), request.header("C2S_DATA_VERIFY"));
		assertEquals("com.example.notice.test", new JSONObject(request.body).getString("appid"));
		assertEquals(View.INVISIBLE, bar().getVisibility());

		assertTrue(awaitUi(() -> {
			notice.showNotice();
			return bar().getVisibility() == View.VISIBLE;
		}));
		// new banners open by themselves, then rotate every seven seconds, telling the server
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(notice.bannerState());
		// on a slow network the UI thread waits neither for an image that the REQUEST missed nor
		// for the open report
		server.reply("/a.png", 200, asset("imgNotice_News_In.png"));
		server.delayMillis = 2500;
		// Seven seconds of UI clock must pass in under 1.5 s of wall time. If the UI thread
		// blocked on the 2.5 s server delay, this would fail.
		assertTrue(idleQuickly(7));
		assertTrue(Engine.await(() -> opens() == 2));
		// The last request is the second open report, and its pid says which banner is showing
		// now.
		int pid = new JSONObject(server.requests.get(server.requests.size() - 1).body).getInt("pid");

		// after the delay the banner closes by itself
		assertTrue(idleQuickly(3));
		assertFalse(notice.bannerState());
		server.delayMillis = 0;
		ImageView banner = (ImageView) ((FrameLayout) bar().getChildAt(1)).getChildAt(0);
		// The two assets differ in width, 31 for a.png's image and 24 for b.png's. The width
		// therefore shows the bitmap matches the banner the open report named.
		assertEquals(pid == 10 ? 31 : 24, ((BitmapDrawable) banner.getDrawable()).getBitmap().getWidth());

		// a click reports the action, opens the banner's page and keeps its reward
		banner.performClick();
		assertTrue(Engine.await(() -> Engine.calls.contains("resultPostNotice 1")));
		assertEquals(Uri.parse(pid == 10 ? "http://farm.example/a" : "http://farm.example/b"),
				shadowOf(activity).getNextStartedActivity().getData());
		// After the FAIL reply, the next click reports -4, and -1 is reported as well.
		server.reply(PROMOTION + "action.c2s", "FAIL|2");
		banner.performClick();
		assertTrue(Engine.await(() -> Engine.calls.contains("resultPostNotice -4")));
		assertTrue(Engine.calls.contains("resultPostNotice -1"));

		notice.resume();
		assertTrue(Engine.await(() -> Engine.calls.contains("resultPostNotice 3")));
		// The reward is handed out once; a second read returns 0.
		assertEquals(5, notice.getReward());
		assertEquals(0, notice.getReward());

		notice.hideNotice();
		assertEquals(View.INVISIBLE, bar().getVisibility());
	}

	@Test
	public void aRequestRunsAloneWhileAnotherFillsTheBannerList() throws Exception {
		// the banner images come slowly from a second server, so the game's initialisation sends
		// its REQUEST while the resume's REQUEST is still filling the list
		try (LocalServer images = new LocalServer()) {
			images.delayMillis = 400;
			StringBuilder banners = new StringBuilder("{\"count\":3,\"delay\":10,\"banner\":[");
			for (int i = 1; i <= 3; i++) {
				images.reply("/" + i + ".png", 200, asset("imgNotice_News_CeilingIn.png"));
				banners.append(i == 1 ? "" : ",").append("{\"priority\":" + i + ",\"pid\":" + (30 + i) + ",\"bid\":" + (40 + i)
						+ ",\"imageurl_ver\":\"" + images.url() + i + ".png\",\"imageurl_hor\":\"\",\"imageurl_pad\":\"\"}");
			}
			// The first REQUEST fails with 500 and reports -3, so the list is still empty when the
			// resume sends the next one.
			server.reply(PROMOTION + "request.c2s", 500, new byte[0]);
			ModuleManager.getInstance().setNotice(notice);

			notice.useTestServerEx("com.example.notice.test");
			assertTrue(Engine.await(() -> Engine.calls.contains("resultPostNotice -3")));
			server.reply(PROMOTION + "request.c2s", banners + "]}");
			ModuleManager.getInstance().onCletResumed();
			// Each image is held for 400 ms, so the list is still filling when initializeNotice
			// sends its REQUEST.
			assertTrue(Engine.await(() -> images.requests.size() == 3));
			notice.initializeNotice(0, 1, 30);

			assertTrue(Engine.await(() -> Engine.calls.contains("resultPostNotice 0")));
			// The resume's REQUEST finished with 2 before the initialisation's finished with 0,
			// and neither result was reported twice.
			assertEquals(List.of("resultPostNotice -3", "resultPostNotice 2", "resultPostNotice 0"), Engine.calls("resultPostNotice"));
			assertTrue(awaitUi(() -> bar() != null));
			ImageView banner = (ImageView) ((FrameLayout) bar().getChildAt(1)).getChildAt(0);
			assertEquals(80, ((BitmapDrawable) banner.getDrawable()).getBitmap().getWidth());
		}
	}

	/** Idles the UI thread for some seconds of its clock; true when that took under 1.5 s. */
	private static boolean idleQuickly(int seconds) {
		long start = System.nanoTime();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
		// 1.5 s of wall time is well below the 2.5 s server delay, so a network wait on the UI
		// thread would push this over.
		return System.nanoTime() - start < 1_500_000_000L;
	}

	private int opens() {
		// Counts open reports among all recorded requests, repeats included.
		return java.util.Collections.frequency(server.paths(), PROMOTION + "open.c2s");
	}
}
