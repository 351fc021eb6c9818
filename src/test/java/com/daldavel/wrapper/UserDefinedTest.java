/*
 * Exercises the static services that WrapperUserDefined offers the engine: encryption and Base64,
 * version folders under the game file path, dialogs, web views, share links, device facts, sound
 * asset copying and small helpers. Each test starts the game and then empties Engine.calls, so the
 * list holds only the native callbacks that test caused, each recorded as a string such as a
 * method name followed by its arguments. Started intents are taken one at a time from the
 * activity's shadow, and dialogs are found as the latest one shown. Clicks and posted work are
 * flushed by idling the main looper, and results that can arrive later are polled with
 * Engine.await or awaitUi.
 */
package com.daldavel.wrapper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.TextView;

import com.daldavel.tinyfarm.normal3.freefull.google.global.android.common.MyAlertDialog;
import com.daldavel.tinyfarm.normal3.freefull.google.global.android.common.R;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

/**
 * What the engine asks of WrapperUserDefined. isWallpaperUsed is left out: this
 * Robolectric's WallpaperManager needs a class that android-all 15 lacks.
 */
public class UserDefinedTest extends GameTestBase {
	/**
	 * Sixteen characters; the round-trip test encrypts with it and expects decoding with a
	 * different sixteen-character key to give null.
	 */
	private static final String KEY = "0123456789abcdef";

	@Before
	public void start() {
		startGame();
		// Clears any calls recorded while the game started, so the exact-list assertions below see
		// only the current test's calls.
		Engine.calls.clear();
	}

	private Intent nextStarted() {
		// Each call removes the intent it returns from the shadow's queue and gives null once the
		// queue is empty, which is how tests check that nothing was started.
		return shadowOf(activity).getNextStartedActivity();
	}

	/** Clicks a dialog button; the dialog hands the click on through the UI thread's queue. */
	private static void click(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	/**
	 * Depth-first search that returns the first view of the given type, the root included, or null
	 * when none matches; the billing test uses it to find the WebView inside a dialog's window.
	 */
	private static <T extends View> T find(View view, Class<T> type) {
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@Test
	public void aesAndBase64RoundTripStringsAndLengthPrefixedBytes() {
		String encoded = WrapperUserDefined.AESBase64Encoding(KEY, "hello farm");
		assertEquals("hello farm", WrapperUserDefined.AESBase64Decoding(KEY, encoded));
		// Decoding with a different key gives null rather than throwing.
		assertNull(WrapperUserDefined.AESBase64Decoding("fedcba9876543210", encoded));

		byte[] framed = WrapperUserDefined.AESBase64Encoding(KEY, "hello farm".getBytes());
		// The byte form puts a four-byte big-endian length in front of the payload, so leading
		// bytes 00 00 00 18 would read as 24; masking each byte with 0xFF stops a negative byte
		// from sign-extending into the higher bits.
		int length = ((framed[0] & 0xFF) << 24) | ((framed[1] & 0xFF) << 16) | ((framed[2] & 0xFF) << 8) | (framed[3] & 0xFF);
		byte[] payload = Arrays.copyOfRange(framed, 4, framed.length);
		assertEquals(payload.length, length);
		// The payload after the prefix equals the Base64 text of the string form, so this
		// assertion requires that the same key and text always encrypt to the same output.
		assertEquals(encoded, new String(payload));
		assertEquals("hello farm", WrapperUserDefined.AESBase64DecodingByte(KEY, payload));

		// Four input bytes fill one 3-byte group and leave one byte over, so the output is eight
		// characters and ends in two padding signs.
		assertEquals("ZmFybQ==", WrapperUserDefined.encodeBase64("farm"));
		assertEquals("farm", WrapperUserDefined.decodeBase64("ZmFybQ==".getBytes()));
	}

	/**
	 * Version and patch folders all sit directly under getGameFilePath, each named by its string.
	 */
	private File folder(String name) {
		return new File(WrapperUserDefined.getGameFilePath(), name);
	}

	@Test
	public void checkClientUpdateRenamesTheSavedVersionFolder() throws Exception {
		// The saved version and a folder of the same name, holding one file, are set up before the
		// update check.
		Engine.savedVersion = "0.99.00";
		assertTrue(folder("0.99.00").mkdirs());
		Files.write(new File(folder("0.99.00"), "data.pak").toPath(), new byte[] { 1 });

		// Result 2 means the saved folder was renamed to the new version: its file moved with it
		// and the old name is gone.
		assertEquals(2, WrapperUserDefined.CheckClientUpdate("1.00.00", "1.00.00"));
		assertTrue(new File(folder("1.00.00"), "data.pak").exists());
		assertFalse(folder("0.99.00").exists());
	}

	@Test
	public void checkClientUpdateAsksForAnUpdateBelowTheMinimumOrWithoutSavedData() {
		Engine.savedVersion = "0.98.00";
		assertTrue(folder("1.00.00").mkdirs());
		assertTrue(folder("0.98.00").mkdirs());
		// With 1.01.00 as the first argument the result is 1, and the 0.98.00 folder is removed;
		// the test polls because the removal need not be finished when the call returns.
		assertEquals(1, WrapperUserDefined.CheckClientUpdate("1.01.00", "1.00.00"));
		assertTrue(Engine.await(() -> !folder("0.98.00").exists()));
		// With both arguments 1.00.00 and that folder present, the result is 0.
		assertEquals(0, WrapperUserDefined.CheckClientUpdate("1.00.00", "1.00.00"));

		assertTrue(folder("1.00.00").delete());
		Engine.savedVersion = "";
		// With the current folder gone and an empty saved version, the result is 1 even though the
		// arguments match.
		assertEquals(1, WrapperUserDefined.CheckClientUpdate("1.00.00", "1.00.00"));
	}

	@Test
	public void oldVersionFoldersAreDeletedAndTheCurrentOneMade() {
		// The first call reports false and, as the second call shows, creates the folder, so every
		// later call reports true.
		assertFalse(WrapperUserDefined.DirectoryExist());
		assertTrue(WrapperUserDefined.DirectoryExist());
		// With only the current version folder present there is nothing to delete, and the result
		// is 0.
		assertEquals(0, WrapperUserDefined.DelAdditionalDownloadData());

		assertTrue(folder("0.97.00").mkdirs());
		assertTrue(folder("patch").mkdirs());
		// An old version folder makes the result 1; that folder is then removed, while the patch
		// folder is kept and the current folder stays.
		assertEquals(1, WrapperUserDefined.DelAdditionalDownloadData());
		assertTrue(Engine.await(() -> !folder("0.97.00").exists()));
		assertTrue(folder("patch").exists());
		assertTrue(folder("1.00.00").exists());

		// ClientUpdateAvailable gives 0 while the current folder exists; once that folder is gone
		// and a different saved version is set, it gives 1 and the patch folder is cleared as
		// well.
		assertEquals(0, WrapperUserDefined.ClientUpdateAvailable());
		assertTrue(folder("1.00.00").delete());
		Engine.savedVersion = "0.99.00";
		assertEquals(1, WrapperUserDefined.ClientUpdateAvailable());
		assertTrue(Engine.await(() -> !folder("patch").exists()));
	}

	@Test
	public void updateAndReviewDialogsOpenTheirPages() {
		// The arguments are message, title and page, as the dialog asserts show; the positive
		// button starts a view intent for the page.
		WrapperUserDefined.showClientUpdateMsg("Please update", "New version", "http://update.example/app");
		AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("New version", shadowOf(update).getTitle().toString());
		assertEquals("Please update", shadowOf(update).getMessage().toString());
		click(update, DialogInterface.BUTTON_POSITIVE);
		assertEquals(Uri.parse("http://update.example/app"), nextStarted().getData());

		// DrawReviewMsg takes title, message, negative label and page, in that order; its negative
		// button only dismisses the dialog and starts nothing.
		WrapperUserDefined.DrawReviewMsg("Enjoying it?", "Rate the farm", "Later", "http://review.example/app");
		AlertDialog review = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Rate the farm", shadowOf(review).getMessage().toString());
		assertEquals("Later", review.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		click(review, DialogInterface.BUTTON_NEGATIVE);
		assertFalse(review.isShowing());
		assertNull(nextStarted());
		WrapperUserDefined.DrawReviewMsg("Enjoying it?", "Rate the farm", "Later", "http://review.example/app");
		click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		assertEquals(Uri.parse("http://review.example/app"), nextStarted().getData());

		// a second message of each kind shows its own text and opens its own page
		WrapperUserDefined.showClientUpdateMsg("Update again", "Newer version", "http://update.example/v2");
		update = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Newer version", shadowOf(update).getTitle().toString());
		assertEquals("Update again", shadowOf(update).getMessage().toString());
		click(update, DialogInterface.BUTTON_POSITIVE);
		assertEquals(Uri.parse("http://update.example/v2"), nextStarted().getData());
		WrapperUserDefined.DrawReviewMsg("Still happy?", "Rate us", "Not now", "http://review.example/v2");
		review = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Still happy?", shadowOf(review).getTitle().toString());
		assertEquals("Rate us", shadowOf(review).getMessage().toString());
		assertEquals("Not now", review.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		click(review, DialogInterface.BUTTON_POSITIVE);
		assertEquals(Uri.parse("http://review.example/v2"), nextStarted().getData());
	}

	@Test
	public void eventWebViewLoadsFollowsItsLinksAndCloses() {
		// The page loads in the activity's eventWebView, and both that view and the exit button
		// become visible.
		WrapperUserDefined.openWebView("http://event.example/");
		WebView web = activity.findViewById(R.id.eventWebView);
		View exit = activity.findViewById(R.id.WebExitBtn);
		assertEquals(View.VISIBLE, web.getVisibility());
		assertEquals(View.VISIBLE, exit.getVisibility());
		assertEquals("http://event.example/", shadowOf(web).getLastLoadedUrl());

		WebViewClient client = shadowOf(web).getWebViewClient();
		// A redirect scheme is opened outside the web view as http with the same host and path;
		// returning true keeps the web view from loading it.
		assertTrue(client.shouldOverrideUrlLoading(web, "redirect://news.example/a"));
		assertEquals(Uri.parse("http://news.example/a"), nextStarted().getData());
		// Each share scheme sends ACTION_SEND to its paired package; the text after the scheme is
		// URL-decoded, so %20 arrives as a space.
		String[][] shares = { { "kakaotalk", "com.kakao.talk" }, { "linetalk", "jp.naver.line.android" },
				{ "mypeopletalk", "net.daum.android.air" } };
		for (String[] share : shares) {
			assertTrue(client.shouldOverrideUrlLoading(web, share[0] + "://come%20farm"));
			Intent send = nextStarted();
			assertEquals(Intent.ACTION_SEND, send.getAction());
			assertEquals(share[1], send.getPackage());
			assertEquals("come farm", send.getStringExtra(Intent.EXTRA_TEXT));
		}
		// A plain http link also returns true, but it loads in the same web view and starts no
		// activity.
		assertTrue(client.shouldOverrideUrlLoading(web, "http://event.example/next"));
		assertEquals("http://event.example/next", shadowOf(web).getLastLoadedUrl());
		assertNull(nextStarted());

		// Closing hides both views and reports exactly one native call.
		exit.performClick();
		assertEquals(View.GONE, web.getVisibility());
		assertEquals(View.GONE, exit.getVisibility());
		assertEquals(Arrays.asList("nativeCloseWebView"), Engine.calls);
	}

	@Test
	public void guestAccountChoiceNeedsTheConfirmBox() {
		Engine.language = 1;
		// The last three arguments show up as level, cash and gold in the text, and language 1
		// selects the label checked on the left button.
		WrapperUserDefined.selectGuestAccount(10, 20, 30, 40, 50, 60);
		MyAlertDialog dialog = (MyAlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("선택", ((TextView) dialog.findViewById(R.id.btn_left)).getText().toString());
		assertEquals("Lv : 40\nCash : 50\nGold : 60", ((TextView) dialog.findViewById(R.id.multiLineText2)).getText().toString());

		// With the confirm box unchecked, the left button only shows a toast: the dialog stays
		// open and no native call is made.
		dialog.findViewById(R.id.btn_left).performClick();
		assertEquals("Please confirm the check box.", ShadowToast.getTextOfLatestToast());
		assertTrue(dialog.isShowing());
		assertTrue(Engine.calls.isEmpty());

		((CheckBox) dialog.findViewById(R.id.checkBox_confirm)).setChecked(true);
		// Once the box is checked, the right button dismisses the dialog and sends migration 2.
		dialog.findViewById(R.id.btn_right).performClick();
		assertFalse(dialog.isShowing());
		assertEquals(Arrays.asList("nativeSendMigration 2"), Engine.calls);
	}

	@Test
	public void billingPageShowsWhenLoadedAndClosingTellsTheEngine() throws Exception {
		WrapperUserDefined.launchLebiPurchaseView("user1");
		// billingDialog is private in PostWebView, so it is read by reflection from the shared
		// postWebView instance.
		Field field = PostWebView.class.getDeclaredField("billingDialog");
		field.setAccessible(true);
		Dialog billing = (Dialog) field.get(WrapperUserDefined.postWebView);
		WebView web = find(billing.getWindow().getDecorView(), WebView.class);
		// The dialog exists but stays hidden until the login page has loaded.
		assertFalse(billing.isShowing());

		WebViewClient client = shadowOf(web).getWebViewClient();
		// The resource callback and the page-finished callback for the login page are what bring
		// the dialog up, as the next assert checks.
		client.onLoadResource(web, "https://bill.example/cn/login/BillLogin_New.jsp");
		client.onPageFinished(web, "https://bill.example/cn/login/BillLogin_New.jsp");
		assertTrue(billing.isShowing());

		// The toast and the native call are checked only after idling the main looper, where any
		// work posted by cancel runs.
		billing.cancel();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("Checking billing progress...", ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList("nativeLebiViewclosed"), Engine.calls);
	}

	@Test
	public void kakaoLinkIsSentOnlyWhenKakaoTalkAnswers() {
		// With nothing resolving the link intent, the check gives 0 and sending starts nothing.
		assertEquals(0, WrapperUserDefined.checkKakaoLink());
		WrapperUserDefined.sendKakaoLink("Come farm", "http://install.example/app");
		assertNull(nextStarted());

		ResolveInfo kakao = new ResolveInfo();
		kakao.activityInfo = new android.content.pm.ActivityInfo();
		kakao.activityInfo.packageName = "com.kakao.talk";
		kakao.activityInfo.name = "com.kakao.talk.Link";
		// Registering an activity for a view intent on the sendurl address of the link scheme
		// makes the check give 1.
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_VIEW, Uri.parse("kakaolink://sendurl")), kakao);
		assertEquals(1, WrapperUserDefined.checkKakaoLink());

		WrapperUserDefined.sendKakaoLink("Come farm", "http://install.example/app");
		Uri link = nextStarted().getData();
		// The link carries the message, the install page, the package name and the bundle version
		// as query parameters, which getQueryParameter decodes.
		assertEquals("kakaolink", link.getScheme());
		assertEquals("Come farm", link.getQueryParameter("msg"));
		assertEquals("http://install.example/app", link.getQueryParameter("url"));
		assertEquals(activity.getPackageName(), link.getQueryParameter("appid"));
		assertEquals("1.00.00", link.getQueryParameter("appver"));
		// org.json writes each slash as \/, so the expected metainfo fragment has escaped slashes,
		// and those are doubled again in the Java literal.
		assertTrue(link.getQueryParameter("metainfo").contains("\"executeurl\":\"tinyfarm:\\/\\/tinyfarm\""));
	}

	@Test
	public void couponPageOpensForThePlayer() {
		// The space in the device id checks that the value survives URL encoding in the loaded
		// address.
		WrapperUserDefined.tryRequestCoupon("ko", 123L, "dev 1");
		WebView web = activity.findViewById(R.id.eventWebView);
		// The web view need not be visible when the call returns, so the test polls the UI before
		// reading the loaded address.
		assertTrue(awaitUi(() -> web.getVisibility() == View.VISIBLE));
		Uri page = Uri.parse(shadowOf(web).getLastLoadedUrl());
		assertEquals("ko", page.getQueryParameter("lang"));
		assertEquals("123", page.getQueryParameter("hubuid"));
		assertEquals("dev 1", page.getQueryParameter("did"));
	}

	@Test
	public void rewardedVideoTellsTheEngineNoneWasWatched() {
		// No video is shown; the engine is told at once that video 3 closed, with false.
		WrapperUserDefined.showRewardedVideo(3);
		assertEquals(Arrays.asList("nativeCloseRewardedVideo 3 false"), Engine.calls);
	}

	@Test
	public void analyticsEventsAreHandedOnAndBadJsonDropped() {
		WrapperUserDefined.sendEvent("level_up");
		WrapperUserDefined.sendEventJson("buy", "{\"gem\":3}");
		// Invalid JSON is dropped: four calls produce only three log lines, and none of them names
		// it.
		WrapperUserDefined.sendEventJson("broken", "not json");
		WrapperUserDefined.sendRevenue("gem_pack", "receipt", 1.99, "USD", "KRW", "meta", 42, 1300.0);
		// Collects, in order, the messages logged under the SingularManager tag.
		List<String> logged = ShadowLog.getLogsForTag("SingularManager").stream().map(item -> item.msg).collect(Collectors.toList());
		assertEquals(3, logged.size());
		assertEquals("event level_up", logged.get(0));
		assertEquals("event buy {\"gem\":3}", logged.get(1));
		// Only the start of the revenue line is fixed (name, amount and currency); the rest goes
		// unchecked.
		assertTrue(logged.get(2).startsWith("revenue gem_pack 1.99 USD"));
	}

	@Test
	public void deviceFactsAnswerFromTheDevice() throws Exception {
		byte[] various = WrapperUserDefined.getVariousInformation();
		// The array ends at the closing brace, with no terminator byte after it, and parses as a
		// UTF-8 JSON object.
		assertEquals('}', various[various.length - 1]);
		JSONObject info = new JSONObject(new String(various, "UTF-8"));
		assertEquals(android.os.Build.MODEL, info.getString("Device"));
		assertEquals(android.os.Build.VERSION.RELEASE, info.getString("OSversion"));
		// Lang is the language of the configuration's first locale, in upper case.
		assertEquals(activity.getResources().getConfiguration().getLocales().get(0).getLanguage().toUpperCase(), info.getString("Lang"));

		// The default locale is shared by the whole process, so it is restored in finally whatever
		// the asserts do.
		Locale before = Locale.getDefault();
		try {
			Locale.setDefault(Locale.TRADITIONAL_CHINESE);
			assertEquals("zh-Hant", WrapperUserDefined.getDeviceLanguage());
			Locale.setDefault(Locale.SIMPLIFIED_CHINESE);
			assertEquals("zh-Hans", WrapperUserDefined.getDeviceLanguage());
			Locale.setDefault(Locale.FRANCE);
			// French has no mapping of its own and falls back to en.
			assertEquals("en", WrapperUserDefined.getDeviceLanguage());
			Locale.setDefault(Locale.US);
			// The expected text ties 1500000 to 1.50, a factor of one million, written in the US
			// format with a dollar sign.
			assertEquals("$1.50", WrapperUserDefined.getCurrencyFormat(1500000, "USD"));
		} finally {
			Locale.setDefault(before);
		}

		// ANDROID_ID is written through the shadowed content resolver, and getDeviceIdentifier
		// returns it unchanged.
		Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "device-42");
		assertEquals("device-42", WrapperUserDefined.getDeviceIdentifier());
		assertEquals("1.00.00", WrapperUserDefined.getBundleVersion());
		assertArrayEquals(new byte[16], WrapperUserDefined.getSafeArea());

		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100, 20, 10);
		// registerStats takes total, free and available block counts (100, 20 and 10); the result
		// must be 10 times BLOCK_SIZE, so free blocks that are not available are not counted.
		assertEquals(10.0 * ShadowStatFs.BLOCK_SIZE, WrapperUserDefined.getFreeSpaceAvailable(), 0);

		Calendar yesterday = Calendar.getInstance();
		yesterday.add(Calendar.DATE, -1);
		// Argument 1 gives yesterday's date as yyyy-MM-dd.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(yesterday.getTime()), WrapperUserDefined.getDateByLocale(1));
		assertTrue(WrapperUserDefined.getCurrentTime().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
		// The one-second delta covers a second boundary passing between the two clock reads.
		assertEquals(System.currentTimeMillis() / 1000, WrapperUserDefined.getCurrentTimeStamp(), 1);
	}

	@Test
	public void otherAppsBrowserWallpaperAndRingtone() {
		// The answers come back as chars: '\0' for no and '\1' for yes.
		assertEquals('\0', WrapperUserDefined.isDaldavelGameInstalled("com.daldavel.other"));
		assertEquals('\0', WrapperUserDefined.playDaldavelGame("com.daldavel.other"));
		ComponentName other = new ComponentName("com.daldavel.other", "com.daldavel.other.Main");
		// The package gets an activity with a MAIN/LAUNCHER filter; with it, both calls answer
		// '\1' and the game is started at that component.
		shadowOf(activity.getPackageManager()).addActivityIfNotPresent(other);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(activity.getPackageManager()).addIntentFilterForActivity(other, launcher);
		assertEquals('\1', WrapperUserDefined.isDaldavelGameInstalled("com.daldavel.other"));
		assertEquals('\1', WrapperUserDefined.playDaldavelGame("com.daldavel.other"));
		assertEquals(other, nextStarted().getComponent());

		// An empty address starts nothing.
		WrapperUserDefined.openURLwithWebBrowser("");
		assertNull(nextStarted());
		WrapperUserDefined.openURLwithWebBrowser("http://farm.example/");
		assertEquals(Uri.parse("http://farm.example/"), nextStarted().getData());

		// The check gives 0 here, yet setWallpaper still starts the live wallpaper chooser and the
		// download call opens a market link.
		assertEquals(0, WrapperUserDefined.checkWallpaperPackage());
		WrapperUserDefined.setWallpaper();
		assertEquals("android.service.wallpaper.LIVE_WALLPAPER_CHOOSER", nextStarted().getAction());
		WrapperUserDefined.goDownloadWallpaper();
		assertEquals("market", nextStarted().getData().getScheme());

		// setRingtone starts no activity that the shadow records here, so the result is delivered
		// by hand below.
		WrapperUserDefined.setRingtone();
		assertNull(nextStarted());
		Uri tone = Uri.parse("content://media/internal/audio/media/7");
		// Under request code 65001, result 0 (Activity.RESULT_CANCELED) leaves the setting unset,
		// while -1 (RESULT_OK) stores the picked URI as the ringtone.
		shadowOf(activity).callOnActivityResult(65001, 0, new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, tone));
		assertNull(Settings.System.getString(activity.getContentResolver(), Settings.System.RINGTONE));
		shadowOf(activity).callOnActivityResult(65001, -1, new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, tone));
		assertEquals(tone.toString(), Settings.System.getString(activity.getContentResolver(), Settings.System.RINGTONE));
	}

	/** Adds an asset path holding the given sound files, stored uncompressed as openFd needs. */
	private void addSoundAssets(String... namesAndTexts) throws Exception {
		// The zip is written to the cache folder and added as an extra asset path, with its
		// entries under assets/sound/.
		File zip = new File(activity.getCacheDir(), "sound.zip");
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			// Arguments come in pairs, a file name and then its text; an odd count runs past the
			// end of the array at the last name.
			for (int i = 0; i < namesAndTexts.length; i += 2) {
				byte[] data = namesAndTexts[i + 1].getBytes();
				ZipEntry entry = new ZipEntry("assets/sound/" + namesAndTexts[i]);
				CRC32 crc = new CRC32();
				crc.update(data);
				// A STORED entry needs its size and CRC set before putNextEntry, or
				// ZipOutputStream throws a ZipException.
				entry.setMethod(ZipEntry.STORED);
				entry.setSize(data.length);
				entry.setCrc(crc.getValue());
				out.putNextEntry(entry);
				out.write(data);
			}
		}
		activity.getAssets().addAssetPath(zip.getPath());
	}

	@Test
	public void soundAssetsAreCopiedAgainWhenTheirLengthDiffers() throws Exception {
		// The copy drops the .mp3 suffix: cow_moo.wav.mp3 lands as cow_moo.wav in the sound
		// folder.
		addSoundAssets("cow_moo.wav.mp3", "RIFF moo", "farm_theme.ogg.mp3", "OggS farm theme");
		WrapperUserDefined.getInstance().copyFmodAsset();
		File sound = new File(WrapperUserDefined.getGameFilePath(), "sound");
		assertEquals("RIFF moo", new String(Files.readAllBytes(new File(sound, "cow_moo.wav").toPath())));
		assertEquals("OggS farm theme", new String(Files.readAllBytes(new File(sound, "farm_theme.ogg").toPath())));

		// Cutting the copy down to 4 bytes makes it differ from the 8-byte asset, so the next copy
		// brings back the full text.
		Files.write(new File(sound, "cow_moo.wav").toPath(), "RIFF".getBytes());
		WrapperUserDefined.getInstance().copyFmodAsset();
		assertEquals("RIFF moo", new String(Files.readAllBytes(new File(sound, "cow_moo.wav").toPath())));
	}

	@Test
	public void smallServices() throws Exception {
		WrapperUserDefined.showToastMessage("Saved");
		assertEquals("Saved", ShadowToast.getTextOfLatestToast());
		WrapperUserDefined.CopyTextToClipboard("FARM-CODE");
		ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("FARM-CODE", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

		// Takes the latest dialog shown so far, which must be showing and which
		// cancelLoadingDialog is expected to hide.
		Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(loading.isShowing());
		WrapperUserDefined.cancelLoadingDialog();
		assertFalse(loading.isShowing());

		// Each protocol write adds the sent text, the received text and a blank line, and a second
		// write appends rather than replaces, so the file has six lines; db.txt gets the row and a
		// blank line.
		WrapperUserDefined.writeProtocolInfoinFile("sent", "received");
		WrapperUserDefined.writeProtocolInfoinFile("sent2", "received2");
		WrapperUserDefined.writeDblInfoinFile("row");
		String path = WrapperUserDefined.getGameFilePath();
		assertEquals(Arrays.asList("sent", "received", "", "sent2", "received2", ""), Files.readAllLines(new File(path, "protocol.txt").toPath()));
		assertEquals(Arrays.asList("row", ""), Files.readAllLines(new File(path, "db.txt").toPath()));

		assertTrue(new File(path, "sound").isDirectory());
		// The media path is the game file path plus the bundle version folder 1.00.00, ending in a
		// slash.
		assertEquals(path + "/1.00.00/", WrapperUserDefined.getMediaPath());

		WrapperUserDefined.gameOver();
		// gameOver finishes the activity.
		assertTrue(activity.isFinishing());
	}
}
