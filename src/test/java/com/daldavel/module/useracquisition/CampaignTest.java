/*
 * Checks that Campaign reads title, description, image URL, limit, item, count and order from a
 * JSON object, and that toString prefixes the raw text. It runs under Robolectric, which supplies
 * a working org.json instead of the Android stub.
 */
package com.daldavel.module.useracquisition;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Campaign parsing. */
@RunWith(RobolectricTestRunner.class)
public class CampaignTest {
	@Test
	public void campaignFieldsAreReadAndMissingOnesDefault() throws Exception {
		String json = "{\"title\":\"Invite\",\"description\":\"Invite 3 friends\",\"img\":\"http://img.example/a.png\","
				+ "\"limit\":3,\"item\":{\"gem\":30},\"count\":1,\"order\":0}";
		Campaign campaign = new Campaign(json);
		assertEquals("Invite", campaign.getTitle());
		assertEquals("Invite 3 friends", campaign.getDesc());
		assertEquals("http://img.example/a.png", campaign.getImgUrl());
		assertEquals(30, campaign.getItem().getInt("gem"));
		assertEquals(1, campaign.getCount());
		assertEquals(3, campaign.getLimit());
		assertEquals(0, campaign.getOrder());
		assertEquals("Campaign Info : " + json, campaign.toString());

		// A JSON object with no fields shows the defaults.
		Campaign empty = new Campaign("{}");
		assertEquals("", empty.getTitle());
		assertNull(empty.getItem());
		assertEquals(-1, empty.getOrder());

		// Text that is not a JSON object makes the constructor throw JSONException.
		assertThrows(JSONException.class, () -> new Campaign("[1]"));
	}
}
