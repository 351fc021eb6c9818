/*
 * Turns each event and revenue report into one info line in the log under the tag SingularManager,
 * and keeps or sends nothing else.
 */
package com.daldavel.tinyfarm;

import android.util.Log;

import org.json.JSONObject;

/**
 * Stand-in for the attribution SDK, which is not part of this build: each event is only logged.
 */
public class SingularManager {
	private static final String TAG = "SingularManager";

	private static SingularManager singularManager = new SingularManager();

	private SingularManager() {
	}

	public static SingularManager getInstance() {
		return singularManager;
	}

	public void sendEvent(String eventName) {
		Log.i(TAG, "event " + eventName);
	}

	public void sendEventJSON(String eventName, JSONObject json) {
		// The JSONObject is appended through its toString, so the line holds its JSON text, and a
		// null object reads as "null".
		Log.i(TAG, "event " + eventName + " " + json);
	}

	public void sendRevenue(String productId, String receipt, double amount, String purchaseCurrency,
			String reportingCurrency, String metadata, int transactionID, double conversionRate) {
		// Every argument goes into the line, with the receipt last; amount and conversionRate
		// print as doubles, so a whole amount shows as 1.0.
		Log.i(TAG, "revenue " + productId + " " + amount + " " + purchaseCurrency + " (" + reportingCurrency
				+ " at " + conversionRate + ") transaction " + transactionID + " " + metadata + " " + receipt);
	}
}
