/*
 * Tests CodingHelper's round trip: every encoded text is a string of digits 0-7, and decode gives
 * the text back. The leading digit marks the path taken: 0 for plain ASCII text (tabs included), 1
 * for other text. Decoding a cut-off code drops the incomplete tail, or returns null, instead of
 * throwing.
 */
package com.qihoo360.voicebarcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CodingHelperTest {

	@Test
	public void decodeGivesBackWhatEncodeMade() {
		for (String text : new String[] { "Hello,\tworld!", "aé" }) {
			String code = CodingHelper.encode(text);
			assertTrue(code, code.matches("[0-7]+"));
			assertEquals(text, CodingHelper.decode(code));
		}
	}

	@Test
	public void asciiAndTabTakeTheOctalPath() {
		assertEquals("01262500", CodingHelper.encode("AB"));
		assertTrue(CodingHelper.encode("a\tb~").startsWith("0"));
	}

	@Test
	public void otherTextTakesTheHexPathAndComesBackWhole() {
		// The third text holds a run of ten non-ASCII characters, split into blocks of 8 and 2.
		for (String text : new String[] { "声音条码", "line\nbreak", "一二三四五六七八九十x" }) {
			String code = CodingHelper.encode(text);
			assertEquals(text, '1', code.charAt(0));
			assertEquals(text, CodingHelper.decode(code));
		}
	}

	@Test
	public void truncatedCodeIsDecodedWithoutThrowing() {
		// "AB" followed by an incomplete seven-digit group.
		assertEquals("AB", CodingHelper.decode("01262500123"));
		// A lone path digit with nothing after it decodes to null.
		assertNull(CodingHelper.decode("1"));
	}
}
