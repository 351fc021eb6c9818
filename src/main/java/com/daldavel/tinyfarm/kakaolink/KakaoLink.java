/*
 * Builds a kakaolink app link URI from a message, a URL, app details and per-platform meta info,
 * then starts whatever activity answers it. getLink wraps a Context that is used only to query the
 * package manager. The send itself goes through the Activity passed in, so isAvailableIntent is
 * the check to make before openKakaoAppLink.
 */
package com.daldavel.tinyfarm.kakaolink;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends a link to KakaoTalk through its kakaolink app link.
 */
public class KakaoLink {
	private static final String KAKAOLINK_URI = "kakaolink://sendurl";
	private static final String API_VERSION = "2.0";

	private Context context;

	private KakaoLink(Context context) {
		this.context = context;
	}

	public static KakaoLink getLink(Context context) {
		return new KakaoLink(context);
	}

	/**
	 * True when an installed app answers the kakaolink intent.
	 */
	public boolean isAvailableIntent() {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(KAKAOLINK_URI));
		// MATCH_DEFAULT_ONLY keeps only activities in the default category, which are the ones an
		// implicit startActivity can reach, so true here means openKakaoAppLink has a target.
		return !context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
	}

	/**
	 * Sends url and message as an app link; metaInfoArray tells each platform how to install or
	 * run the app.
	 */
	public void openKakaoAppLink(Activity activity, String url, String message, String appId, String appVer,
			String appName, String encoding, ArrayList<Map<String, String>> metaInfoArray) {
		try {
			JSONArray metaInfo = new JSONArray();
			for (Map<String, String> info : metaInfoArray) {
				// Each map becomes one JSON object, and the array is wrapped below as {"metainfo":
				// [...]} before it is encoded.
				metaInfo.put(new JSONObject(info));
			}
			// Every value is encoded with the caller's charset name. An unknown name throws
			// UnsupportedEncodingException, which is caught below, and then nothing is started. A
			// null value makes URLEncoder throw, and that is not caught.
			String linkUri = KAKAOLINK_URI
					+ "?msg=" + URLEncoder.encode(message, encoding)
					+ "&url=" + URLEncoder.encode(url, encoding)
					+ "&appid=" + URLEncoder.encode(appId, encoding)
					+ "&appver=" + URLEncoder.encode(appVer, encoding)
					+ "&appname=" + URLEncoder.encode(appName, encoding)
					+ "&apiver=" + API_VERSION
					+ "&type=app"
					+ "&metainfo=" + URLEncoder.encode(new JSONObject().put("metainfo", metaInfo).toString(), encoding);
			// startActivity throws ActivityNotFoundException when no app answers, and it is not
			// caught here.
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(linkUri)));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
