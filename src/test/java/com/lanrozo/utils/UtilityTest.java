/*
 * Parses a feedback definition from inline XML, turns a device answer into xHH text and matches it
 * with the feedback's pattern. A second test checks that ConvertCodetoGC turns escaped network
 * codes and hex codes into the bytes to send.
 */
package com.lanrozo.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lanrozo.datamanager.DataManager;
import com.lanrozo.feedbacks.DeviceFeedback;
import com.lanrozo.feedbacks.Feedbacks;
import com.lanrozo.operations.ConvertCodetoGC;

import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Feedback is matched as "xHH" text: patterns written with escapes and ".*" in feedbacks.xml must
 * find the bytes a device sends, and the matched text must decode back to the device's
 * characters. Codes written with escapes must go out as those bytes.
 */
@RunWith(RobolectricTestRunner.class)
public class UtilityTest {
	/**
	 * startsWith mixes the escape \x02 with .*, endsWith is \r, and tokenized with a comma
	 * delimiter means the matched middle is split into values.
	 */
	private static final String FEEDBACKS = "<Feedbacks><DeviceFeedback id=\"5\" name=\"Volume\""
			+ " startsWith=\"\\x02V.*L\" endsWith=\"\\r\" length=\"0\" tokenized=\"true\" delimiter=\",\" device=\"7\"/>"
			+ "</Feedbacks>";

	@Test
	public void feedbackPatternWithEscapesFindsDeviceBytesAndDecodes() {
		DeviceFeedback feedback = ((Feedbacks) new DataManager(null).getObjectModelFromStream(FEEDBACKS, Feedbacks.class))
				.getDeviceFeedback(5);
		byte[] answer = {0x02, 'V', 'O', 'L', '1', ',', '2', 'a', '\r', (byte) 0xFF};
		// Each byte becomes x plus two uppercase hex digits, and bytes above 0x7F are included, so
		// 0xFF gives xFF.
		String text = Utility.byteArrayToHexString(answer);
		assertEquals("x02x56x4Fx4Cx31x2Cx32x61x0DxFF", text);

		Matcher matcher = feedback.getPattern().matcher(text);
		assertTrue(matcher.find());
		// Group 1 is the text between the start and end patterns, x31x2Cx32x61. Splitting it on
		// the encoded comma x2C gives x31 and x32x61, which decode to 1 and 2a.
		String[] tokens = matcher.group(1).split(feedback.getEncodedDelimiter());
		assertEquals("1", new String(Utility.convertHexStringToByteArray(tokens[0]), StandardCharsets.UTF_8));
		assertEquals("2a", new String(Utility.convertHexStringToByteArray(tokens[1]), StandardCharsets.UTF_8));
	}

	@Test
	public void codesWithEscapesAndHexCodesBecomeTheBytesSent() throws Exception {
		// \x02, \x03, \0, \r and \n each become one byte, while the backslashes before q come
		// through as the two backslash bytes shown.
		assertArrayEquals(new byte[]{0x02, 'P', 'W', 0x03, 0x00, '\\', '\\', 'q', ',', '1', '\r', '\n'},
				ConvertCodetoGC.getConvertCommand("\\x02PW\\x03\\0\\\\\\q,1\\r\\n", "Network Codes", 1));
		// Hex code words come out as comma-separated decimal text; for example, the last four
		// words 0015 0040 0015 0010 become 21,64,21,16.
		assertEquals("38000,1,1,21,64,21,16",
				new String(ConvertCodetoGC.getConvertCommand("0000 006D 0000 0002 0015 0040 0015 0010", "Hex Codes", 1), "UTF-8"));
	}
}
