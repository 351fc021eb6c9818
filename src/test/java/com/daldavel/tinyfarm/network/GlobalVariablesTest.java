/*
 * Checks the lookups between protocol names, their numbers and NET_PROTOCOL entries in
 * GlobalVariables, and the code each Language entry carries.
 */
package com.daldavel.tinyfarm.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/** The protocol tables and languages. */
public class GlobalVariablesTest {
	@Test
	public void namesAndCodesLookEachOtherUp() {
		assertEquals(52, GlobalVariables.STR_PROTOCOL.getOrderByName("CheckVersion"));
		assertEquals(GlobalVariables.NET_PROTOCOL.NET_PROTOCOL_LOGIN,
				GlobalVariables.NET_PROTOCOL.getNetProtocol(GlobalVariables.STR_PROTOCOL.getOrderByName("Login")));
		assertEquals(GlobalVariables.STR_PROTOCOL.Notice, GlobalVariables.STR_PROTOCOL.getByName("Notice"));
		assertEquals(232, GlobalVariables.NET_PROTOCOL.NET_PROTOCOL_SEND_DOWNLOAD_LOG.getOrder());

		// Lookup by name is case-sensitive, so "login" finds nothing and gives -1, as null does;
		// getByName gives null for an unknown name.
		assertEquals(-1, GlobalVariables.STR_PROTOCOL.getOrderByName("login"));
		assertEquals(-1, GlobalVariables.STR_PROTOCOL.getOrderByName(null));
		assertNull(GlobalVariables.STR_PROTOCOL.getByName("Nothing"));
		// Codes with no NET_PROTOCOL, such as 4 and -1, give null rather than throwing.
		assertNull(GlobalVariables.NET_PROTOCOL.getNetProtocol(4));
		assertNull(GlobalVariables.NET_PROTOCOL.getNetProtocol(-1));
	}

	@Test
	public void languagesHaveTheirCodes() {
		assertEquals("ko", GlobalVariables.Language.LANGUAGE_KOREAN.getLangCode());
		assertEquals("zh-Hant", GlobalVariables.Language.LANGUAGE_CHINESE_T.getLangCode());
		// Even LANGUAGE_MAX carries a code, "en".
		assertEquals("en", GlobalVariables.Language.LANGUAGE_MAX.getLangCode());
		assertEquals(2, GlobalVariables.Language.LANGUAGE_JAPANESE.getOrder());
	}
}
