/*
 * Builds the coupon page address from the player's language, hub uid and did, and asks
 * WrapperUserDefined to open it in the event web view.
 */
package com.daldavel.tinyfarm;

import com.daldavel.wrapper.WrapperUserDefined;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Game-side requests the engine makes through WrapperUserDefined.
 */
public class UserDefined {
	private static final String COUPON_URL = "http://game-server.example/mobile/coupon.php";

	private static UserDefined userDefined = new UserDefined();

	private UserDefined() {
	}

	public static UserDefined getInstance() {
		return userDefined;
	}

	/**
	 * Opens the coupon page for this player in the game's event web view.
	 */
	public void sendCoupon(String lang, long hubUid, String did) {
		try {
			// lang and did are form-encoded, so a space becomes "+", and hubUid goes in as a plain
			// decimal number. Every Java platform must support UTF-8, so the catch below is not
			// reached in practice.
			WrapperUserDefined.openWebView(COUPON_URL
					+ "?lang=" + URLEncoder.encode(lang, "UTF-8")
					+ "&hubuid=" + hubUid
					+ "&did=" + URLEncoder.encode(did, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
}
